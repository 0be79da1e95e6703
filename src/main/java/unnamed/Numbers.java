package unnamed;

public final class Numbers {
    public static double clampToUnit(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }
}
