package app.ui;

/**
 * Plain data holder of a particle or moving decoration, with no behaviour.
 */
class LoadingParticle {
    boolean active;
    int x, y, speed, size, radius, elapsed, angle, baseX, baseY, distance, variant, heading, drawX, drawY, frame, timer,
            counter, offset;
}
