package ydmsama.hundred_years_war.main.entity.goals;

/** Stand-in for ydmsama.hundred_years_war.main.entity.goals.FollowEntityGoal. */
public class FollowEntityGoal {
}
