/*
 * Decodes one NBT tag from a stream into plain Java values. Numbers come back boxed; byte, int and
 * long arrays come back as primitive arrays; strings as String; lists as List; and compounds as
 * insertion-ordered maps. read consumes the root's type and name, then hands off to payload, which
 * recurses through lists and compounds until each is fully read. The stream is left positioned
 * just after that tag.
 */
package com.example.civeconomy;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads Minecraft's NBT format: big-endian, each tag a type byte, a modified UTF-8 name and its
 * payload. Compounds come back as maps in file order and lists as lists.
 */
public final class NbtReader {
    /**
     * Type 0 closes a compound's children; as a root tag it means there is no tag at all.
     */
    private static final int END = 0;

    private NbtReader() {
    }

    /**
     * Reads one named tag and returns its payload. An end tag gives null.
     */
    public static Object read(InputStream input) throws IOException {
        DataInputStream data = new DataInputStream(input);
        int type = data.readUnsignedByte();
        if (type == END) {
            return null;
        }
        // The root's name is read only to move past it; callers get the payload alone.
        data.readUTF();
        return payload(data, type);
    }

    /**
     * Dispatches on the standard NBT tag ids 1 through 12; any other id stops the read with an
     * IOException.
     */
    private static Object payload(DataInputStream data, int type) throws IOException {
        return switch (type) {
            case 1 -> data.readByte();
            case 2 -> data.readShort();
            case 3 -> data.readInt();
            case 4 -> data.readLong();
            case 5 -> data.readFloat();
            case 6 -> data.readDouble();
            case 7 -> {
                // Byte, int and long arrays carry a four-byte element count before their elements.
                byte[] bytes = new byte[data.readInt()];
                data.readFully(bytes);
                yield bytes;
            }
            case 8 -> data.readUTF();
            case 9 -> {
                // A list stores one element type for all its entries, so each element is read by
                // type alone and has no name. An empty list never calls payload, whatever element
                // type it records.
                int elementType = data.readUnsignedByte();
                int length = data.readInt();
                List<Object> list = new ArrayList<>();
                for (int index = 0; index < length; index++) {
                    list.add(payload(data, elementType));
                }
                yield list;
            }
            case 10 -> {
                Map<String, Object> compound = new LinkedHashMap<>();
                int childType;
                // Children are read until the end byte. Each child is a type, a name and a
                // payload, and if a name repeats, the later value replaces the earlier one.
                while ((childType = data.readUnsignedByte()) != END) {
                    compound.put(data.readUTF(), payload(data, childType));
                }
                yield compound;
            }
            case 11 -> {
                int[] ints = new int[data.readInt()];
                for (int index = 0; index < ints.length; index++) {
                    ints[index] = data.readInt();
                }
                yield ints;
            }
            case 12 -> {
                long[] longs = new long[data.readInt()];
                for (int index = 0; index < longs.length; index++) {
                    longs[index] = data.readLong();
                }
                yield longs;
            }
            default -> throw new IOException("Unknown NBT tag type: " + type);
        };
    }
}
