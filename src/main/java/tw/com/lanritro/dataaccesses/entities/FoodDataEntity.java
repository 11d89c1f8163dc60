/*
 * Mutable record of one food: its number, name, kind number, on and favourite flags, calories,
 * protein, fat and CHO. It also holds a chosen unit name with its float value and a meal quantity
 * that starts at zero. It is not Parcelable, but it can be copied through clone.
 */
package tw.com.lanritro.dataaccesses.entities;

public class FoodDataEntity implements Cloneable {
    int FoodNo;
    int isOn;
    String FoodName;
    int SKindNo;
    float Calory;
    float Protein;
    float Fat;
    float CHO;
    int isFavorite;
    float MealQuantity;
    String units;
    float unitsValue;

    public FoodDataEntity() {
        // The meal quantity is set to 0 so a freshly built food counts as not yet eaten in any
        // amount.
        MealQuantity = 0f;
    }

    public int getFoodNo() {
        return FoodNo;
    }

    public void setFoodNo(int foodNo) {
        FoodNo = foodNo;
    }

    public int getIsOn() {
        return isOn;
    }

    public void setIsOn(int isOn) {
        this.isOn = isOn;
    }

    public String getFoodName() {
        return FoodName;
    }

    public void setFoodName(String foodName) {
        FoodName = foodName;
    }

    public int getSKindNo() {
        return SKindNo;
    }

    public void setSKindNo(int SKindNo) {
        this.SKindNo = SKindNo;
    }

    public float getCalory() {
        return Calory;
    }

    public void setCalory(float calory) {
        Calory = calory;
    }

    public float getProtein() {
        return Protein;
    }

    public void setProtein(float Protein) {
        this.Protein = Protein;
    }

    public float getFat() {
        return Fat;
    }

    public void setFat(float Fat) {
        this.Fat = Fat;
    }

    public float getCHO() {
        return CHO;
    }

    public void setCHO(float CHO) {
        this.CHO = CHO;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public float getMealQuantity() {
        return MealQuantity;
    }

    public void setMealQuantity(float mealQuantity) {
        MealQuantity = mealQuantity;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public float getUnitsValue() {
        return unitsValue;
    }

    public void setUnitsValue(float unitsValue) {
        this.unitsValue = unitsValue;
    }

    /**
     * Object.clone makes a shallow field-by-field copy. The numbers are duplicated, while FoodName
     * and units point to the same String objects, which cannot change because strings are
     * immutable. Implementing Cloneable is what lets super.clone succeed instead of throwing
     * CloneNotSupportedException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
