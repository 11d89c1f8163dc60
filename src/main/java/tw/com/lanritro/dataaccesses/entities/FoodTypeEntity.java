/*
 * Plain holder for a food type: its numeric id, name, an int on flag and a sequence number.
 * Setters store values unchecked, and the package-private fields are also reachable from classes
 * in this package.
 */
package tw.com.lanritro.dataaccesses.entities;

public class FoodTypeEntity {
    int FoodType;
    String TypeName;
    int isOn;
    int Sequence;

    public int getFoodType() {
        return FoodType;
    }

    public void setFoodType(int FoodType) {
        this.FoodType = FoodType;
    }

    public String getTypeName() {
        return TypeName;
    }

    public void setTypeName(String typeName) {
        this.TypeName = typeName;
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
