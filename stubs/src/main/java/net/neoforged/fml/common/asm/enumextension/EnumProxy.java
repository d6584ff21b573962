package net.neoforged.fml.common.asm.enumextension;

import java.util.List;
import java.util.Arrays;

/**
 * Stand-in for FML's EnumProxy: names the enum and the constructor arguments of one enum
 * extension constant. The stand-in agent (standin.EnumExtender) adds the constant to the enum's
 * static initialiser, where it reads the arguments with {@link #arg} and hands the new constant
 * back through {@link #bind}.
 */
public class EnumProxy<E extends Enum<E>> {
    private final Class<E> enumClass;
    private final List<Object> args;
    private volatile E value;

    public EnumProxy(Class<E> enumClass, Object... args) {
        this.enumClass = enumClass;
        this.args = Arrays.asList(args);
    }

    /** Constructor argument {@code index}, read by the code the agent adds to the enum. */
    public Object arg(int index) {
        return args.get(index);
    }

    /** Called from the enum's static initialiser once the constant exists. */
    public void bind(Object constant) {
        value = enumClass.cast(constant);
    }

    /** The extension constant; initialises the enum when needed. Null when no extension made it. */
    public E getValue() {
        if (value == null) {
            try {
                Class.forName(enumClass.getName(), true, enumClass.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return value;
    }
}
