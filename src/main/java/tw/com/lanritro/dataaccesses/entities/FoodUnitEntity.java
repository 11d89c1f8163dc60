/*
 * Plain holder for one unit entry tied to a food: its own id, the food number it belongs to, a
 * unit name with a float value, an int on flag and a sequence number. Setters store values
 * unchecked, and the package-private fields can also be read directly by classes in this package.
 */
package tw.com.lanritro.dataaccesses.entities;

public class FoodUnitEntity {
    int FoodUnitsId;
    int FoodNo;
    String Units;
    float UnitsValue;
    int isOn;
    int Sequence;

    public int getFoodUnitsId() {
        return FoodUnitsId;
    }

    public void setFoodUnitsId(int foodUnitsId) {
        this.FoodUnitsId = foodUnitsId;
    }

    public int getFoodNo() {
        return FoodNo;
    }

    public void setFoodNo(int foodNo) {
        this.FoodNo = foodNo;
    }

    public String getUnits() {
        return Units;
    }

    public void setUnits(String units) {
        this.Units = units;
    }

    public float getUnitsValue() {
        return UnitsValue;
    }

    public void setUnitsValue(float unitsValue) {
        this.UnitsValue = unitsValue;
    }

    public int getIsOn() {
        return isOn;
    }

    public void setIsOn(int isOn) {
        this.isOn = isOn;
    }

    public int getSequence() {
        return Sequence;
    }

    public void setSequence(int sequence) {
        this.Sequence = sequence;
    }

}
