// Stand-in for the skeletal-animation runtime: how a slot is blended when drawn.
package spine;

import com.badlogic.gdx.graphics.GL20;

public enum BlendMode {
    normal(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA),
    additive(GL20.GL_SRC_ALPHA, GL20.GL_ONE),
    multiply(GL20.GL_DST_COLOR, GL20.GL_ONE_MINUS_SRC_ALPHA),
    screen(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_COLOR);

    public final int source, dest;

    BlendMode(int source, int dest) {
        this.source = source;
        this.dest = dest;
    }
}
