/*
 * Holds the minimum and maximum of after-meal and before-meal readings, together with their sums,
 * as public ints.
 */
package tw.org.pribeno.www.android.threeheight.businesslogics;

public final class BSStatistics {
    public int minAfterMeal;
    public int maxAfterMeal;
    public int minBeforeMeal;
    public int maxBeforeMeal;
    public int sumAfterMeal;
    public int sumBeforeMeal;

    /**
     * Copies all six fields by plain assignment, so a new field is carried over only if it is
     * added here.
     */
    public BSStatistics clone() {
        BSStatistics var = new BSStatistics();

        var.minAfterMeal = minAfterMeal;
        var.maxAfterMeal = maxAfterMeal;
        var.minBeforeMeal = minBeforeMeal;
        var.maxBeforeMeal = maxBeforeMeal;
        var.sumBeforeMeal = sumBeforeMeal;
        var.sumAfterMeal = sumAfterMeal;

        return var;
    }
}
