package unnamed;

public final class CharHashtable {
    private char[] keys;
    private int[] values;
    private int size;

    private static int[] PRIME_SIZES = {17, 37, 67, 131, 257, 521, 1031, 2053, 4099};

    public CharHashtable(int maxNumElements) {
        int i = 0;
        int requestedSize = maxNumElements * 2;
        for (i = 0; i < PRIME_SIZES.length; ++i) {
            if (requestedSize <= PRIME_SIZES[i]) {
                break;
            }
        }
        if (i >= PRIME_SIZES.length) {
            throw new RuntimeException("While creating CharHashtable: Specified capacity is too big!");
        }
        size = PRIME_SIZES[i];
        keys = new char[size];
        values = new int[size];
    }

    public final void put(char key, int value) {
        int i = 0;
        int hash = key % size;
        while (true) {
            if (keys[hash] == '\u0000') {
                keys[hash] = key;
                values[hash] = value;
                return;
            }
            i++;
            // double hashing: step depends on the key
            hash = (hash + 1 + (key % (size - 1))) % size;
            if (i == size) break;
        }
        throw new RuntimeException("While inserting (" + key + ", " + value + "): table is full!");
    }

    public final int get(char key) {
        int i = 0;
        int hash = key % size;
        while (true) {
            if (keys[hash] == key) {
                return values[hash];
            }
            i++;
            hash = (hash + 1 + (key % (size - 1))) % size;
            if (keys[hash] == '\u0000') break;
            if (i == size) break;
        }

        throw new RuntimeException("While searching for " + key + ": key not found!");
    }

}
