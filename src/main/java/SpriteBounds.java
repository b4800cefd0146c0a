/**
 * Plain field holder; nothing here keeps width in step with the edges.
 */
public final class SpriteBounds {

	int left;

	int top;

	int right;

	int bottom;

	int width;

	int color;
}
