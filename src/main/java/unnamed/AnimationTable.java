/*
 * Constant parameter rows for the slide and scale switches. AdAnimationListener carries the chosen
 * row from the out-step to the in-step.
 */
package unnamed;

/**
 * Rows of the switch animations, all RELATIVE_TO_SELF. A translateTable row holds the slide-out
 * from/to X and Y (columns 0-3) and the matching slide-in (4-7). A scale row holds fromX, toX,
 * fromY, toY, pivotX, pivotY; the scaleOutTable row picked is passed on to scaleInTable.
 */
public class AnimationTable {

	public static final float[][] translateTable = {
			{ 0f, -1f, 0f, 0f, 1f, 0f, 0f, 0f }, // out left, in from the right
			{ 0f, 1f, 0f, 0f, -1f, 0f, 0f, 0f }, // out right, in from the left
			{ 0f, 0f, 0f, -1f, 0f, 0f, 1f, 0f }, // out up, in from below
			{ 0f, 0f, 0f, 1f, 0f, 0f, -1f, 0f } }; // out down, in from above

	public static final float[][] scaleOutTable = {
			{ 1f, 0f, 1f, 0f, 0.5f, 0.5f }, // shrink to the centre
			{ 1f, 0f, 1f, 1f, 0.5f, 0.5f }, // narrow to a vertical line
			{ 1f, 1f, 1f, 0f, 0.5f, 0.5f } }; // flatten to a horizontal line

	/**
	 * Each row reverses the scaleOutTable row with the same index, so the new ad grows back from
	 * the shape the old one shrank to.
	 */
	public static final float[][] scaleInTable = {
			{ 0f, 1f, 0f, 1f, 0.5f, 0.5f },
			{ 0f, 1f, 1f, 1f, 0.5f, 0.5f },
			{ 1f, 1f, 0f, 1f, 0.5f, 0.5f } };
}
