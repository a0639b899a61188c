/*
 * Keeps the run's tallies in static fields, so every caller shares one set; reset() zeroes them
 * all, and the coin fields stay stale until countCoins() derives them from the counters.
 */
package game.bike;

/**
 * What the rider did in the current run, shown on the stage-complete screen.
 */
public final class Stats {
    public static float airTime;
    public static int backFlips;
    public static int frontFlips;
    /** Seconds on the front wheel alone, and on the rear wheel alone. */
    public static float frontAir;
    public static float rearAir;
    public static int airTimeCoins;
    public static int backFlipCoins;
    public static int frontFlipCoins;
    public static int frontAirCoins;
    public static int rearAirCoins;

    public static void reset() {
        airTime = frontAir = rearAir = 0;
        backFlips = frontFlips = 0;
        airTimeCoins = backFlipCoins = frontFlipCoins = frontAirCoins = rearAirCoins = 0;
    }

    /** A coin for each whole second in the air or on one wheel, three for each flip. */
    public static void countCoins() {
        // Casting truncates, so 2.9 seconds in the air earn 2 coins, and 4 back flips earn 12.
        airTimeCoins = (int) airTime;
        frontAirCoins = (int) frontAir;
        rearAirCoins = (int) rearAir;
        backFlipCoins = 3 * backFlips;
        frontFlipCoins = 3 * frontFlips;
    }
}
