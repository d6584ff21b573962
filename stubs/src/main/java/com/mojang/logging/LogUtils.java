package com.mojang.logging;

/** Stand-in for com.mojang.logging.LogUtils. */
public class LogUtils {
}
