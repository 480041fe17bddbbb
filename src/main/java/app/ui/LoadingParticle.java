package app.ui;

/**
 * Plain data holder of a particle or moving decoration, with no behaviour.
 */
class LoadingParticle {
    boolean active;
    int x, y, speed, size, radius, elapsed, angle, baseX, baseY, time, variant, arcHeight, drawX, drawY, frame, timer,
            counter, offset;
}
