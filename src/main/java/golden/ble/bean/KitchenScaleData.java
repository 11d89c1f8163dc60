package golden.ble.bean;

/**
 * Kitchen scale reading (no kitchen scale parser exists; only the callback names this type).
 */
public class KitchenScaleData {
}
