/**
 * Plain field holder; nothing here keeps width and height in step with the edges.
 */
public final class SpriteBounds {

	int left;

	int top;

	int right;

	int bottom;

	int width;

	int height;
}
