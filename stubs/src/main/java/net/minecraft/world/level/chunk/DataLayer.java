// Stand-in for Minecraft's DataLayer.
package net.minecraft.world.level.chunk;

import java.util.Arrays;

/** The light of one section, 4 bits a block; the array is made only when asked for. */
public class DataLayer {
    private final int defaultValue;
    private byte[] data;

    public DataLayer() {
        this(0);
    }

    public DataLayer(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    public byte[] getData() {
        if (data == null) {
            data = new byte[2048];
            Arrays.fill(data, (byte) (defaultValue | defaultValue << 4));
        }
        return data;
    }

    public boolean isEmpty() {
        return data == null;
    }
}
