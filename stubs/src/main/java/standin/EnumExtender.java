/*
 * Reads each mod's enum-extension JSON into a map from internal enum name to entries; when the
 * agent hands it a targeted enum, it rewrites the static initialiser. Right after $VALUES is
 * stored, each entry's constant is built from its EnumProxy field's arguments, stored in a new
 * public static final enum field and bound to the proxy. A copy of $VALUES extended with the new
 * constants then replaces the old array. targets and transform only see entries read by an earlier
 * collect.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.fml.loading.moddiscovery.ModInfo;

/**
 * NeoForge's enum extensions, done plainly: for each entry of a mod's enumExtensions file the
 * target enum gains a public static constant, built in its static initialiser right after the
 * javac-made {@code $VALUES} array with the given constructor (after the implicit name and
 * ordinal) from the arguments of the named {@code EnumProxy} field, and appended to
 * {@code $VALUES} (so values(), valueOf() and lookups built later in the initialiser see it).
 */
public final class EnumExtender {
    private static final String PROXY = "net/neoforged/fml/common/asm/enumextension/EnumProxy";
    private static final Map<String, List<Entry>> BY_ENUM = new LinkedHashMap<>();

    record Entry(String name, String constructor, String owner, String field) {
    }

    private EnumExtender() {}

    static void collect(LoadingModList mods) throws IOException {
        for (ModInfo mod : mods.getMods()) {
            if (mod.getEnumExtensions() == null) {
                continue;
            }
            try (InputStream in = ModDiscovery.open(mod.getOwningFile().getRoot(), mod.getEnumExtensions())) {
                JsonObject root = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (JsonElement e : root.getAsJsonArray("entries")) {
                    JsonObject o = e.getAsJsonObject();
                    JsonObject p = o.getAsJsonObject("parameters");
                    BY_ENUM.computeIfAbsent(o.get("enum").getAsString(), k -> new ArrayList<>()).add(new Entry(
                            o.get("name").getAsString(), o.get("constructor").getAsString(),
                            p.get("class").getAsString(), p.get("field").getAsString()));
                }
            }
        }
    }

    static boolean targets(String internalName) {
        return BY_ENUM.containsKey(internalName);
    }

    static byte[] transform(String enumName, byte[] bytes) {
        List<Entry> entries = BY_ENUM.get(enumName);
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, 0);
        String desc = "L" + enumName + ";";
        int base = 0;
        for (FieldNode f : node.fields) {
            if ((f.access & Opcodes.ACC_ENUM) != 0) {
                base++;
            }
        }
        MethodNode clinit = node.methods.stream().filter(m -> m.name.equals("<clinit>")).findFirst()
                .orElseThrow(() -> new IllegalStateException(enumName + " has no static initialiser"));
        AbstractInsnNode at = null;
        for (AbstractInsnNode insn : clinit.instructions) {
            if (insn.getOpcode() == Opcodes.PUTSTATIC && ((FieldInsnNode) insn).name.equals("$VALUES")) {
                at = insn;
                break;
            }
        }
        if (at == null) {
            throw new IllegalStateException(enumName + " does not set $VALUES");
        }
        int tmp = clinit.maxLocals++;
        InsnList code = new InsnList();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            node.fields.add(new FieldNode(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC | Opcodes.ACC_FINAL | Opcodes.ACC_ENUM,
                    e.name(), desc, null, null));
            code.add(new FieldInsnNode(Opcodes.GETSTATIC, e.owner(), e.field(), "L" + PROXY + ";"));
            code.add(new VarInsnNode(Opcodes.ASTORE, tmp));
            code.add(new TypeInsnNode(Opcodes.NEW, enumName));
            code.add(new InsnNode(Opcodes.DUP));
            code.add(new LdcInsnNode(e.name()));
            // Ordinals continue after the enum's own ACC_ENUM fields: an enum with 3 constants and
            // two entries gives them ordinals 3 and 4.
            code.add(new LdcInsnNode(base + i));
            Type[] params = Type.getArgumentTypes(e.constructor());
            for (int j = 0; j < params.length; j++) {
                code.add(new VarInsnNode(Opcodes.ALOAD, tmp));
                code.add(new LdcInsnNode(j));
                code.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, PROXY, "arg", "(I)Ljava/lang/Object;"));
                unbox(code, params[j]);
            }
            code.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, enumName, "<init>",
                    "(Ljava/lang/String;I" + e.constructor().substring(1)));
            code.add(new InsnNode(Opcodes.DUP));
            code.add(new FieldInsnNode(Opcodes.PUTSTATIC, enumName, e.name(), desc));
            code.add(new VarInsnNode(Opcodes.ALOAD, tmp));
            code.add(new InsnNode(Opcodes.SWAP));
            code.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, PROXY, "bind", "(Ljava/lang/Object;)V"));
        }
        FieldInsnNode values = (FieldInsnNode) at;
        code.add(new FieldInsnNode(Opcodes.GETSTATIC, enumName, "$VALUES", values.desc));
        code.add(new LdcInsnNode(base + entries.size()));
        code.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "java/util/Arrays", "copyOf",
                "([Ljava/lang/Object;I)[Ljava/lang/Object;"));
        code.add(new TypeInsnNode(Opcodes.CHECKCAST, values.desc));
        for (int i = 0; i < entries.size(); i++) {
            code.add(new InsnNode(Opcodes.DUP));
            code.add(new LdcInsnNode(base + i));
            code.add(new FieldInsnNode(Opcodes.GETSTATIC, enumName, entries.get(i).name(), desc));
            code.add(new InsnNode(Opcodes.AASTORE));
        }
        code.add(new FieldInsnNode(Opcodes.PUTSTATIC, enumName, "$VALUES", values.desc));
        clinit.instructions.insert(at, code);
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        return writer.toByteArray();
    }

    private static void unbox(InsnList code, Type t) {
        String box = switch (t.getSort()) {
            case Type.BOOLEAN -> "java/lang/Boolean";
            case Type.CHAR -> "java/lang/Character";
            case Type.BYTE, Type.SHORT, Type.INT, Type.LONG, Type.FLOAT, Type.DOUBLE -> "java/lang/Number";
            default -> null;
        };
        if (box == null) {
            code.add(new TypeInsnNode(Opcodes.CHECKCAST, t.getInternalName()));
            return;
        }
        code.add(new TypeInsnNode(Opcodes.CHECKCAST, box));
        String name = t.getClassName() + "Value";
        code.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, box, name, "()" + t.getDescriptor()));
    }
}
