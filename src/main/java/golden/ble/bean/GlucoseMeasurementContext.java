package golden.ble.bean;

/**
 * Glucose measurement context record that may follow a reading (contextInformationFollows); no
 * parser fills it yet.
 */
public class GlucoseMeasurementContext {
}
