/**
 * The integrity table. GameScreen compares its GUARD_8 to GUARD_13 with the entries 8 to 13 and
 * GameData its integrityKey14 to integrityKey17 with the entries 14 to 17; the entries 0 to 7 are
 * checked by nothing.
 */
public class Guard {
    public static final int[] values = {
        0, 0, 0, 0, 0, 0, 0, 0,
        25821, 37210, 43719, 17654, 12912, 59785,
        9478, 61888, 56521, 16818
    };
}
