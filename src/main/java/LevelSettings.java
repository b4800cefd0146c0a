/**
 * Plain holder of package-visible fields, with no methods or checks.
 */
public final class LevelSettings {

	int x;

	int y;

	int speed;

	int count;

	int limit;

	boolean enabled;

	int score;

	int level;

	int row;

	int col;

	boolean attached;

	int matched;
}
