/*
 * Converts raw sensor readings to kilograms through a calibration table and converts kilograms to
 * newtons. The table is read as sorted by ascending raw value for the chosen side: readings at or
 * beyond either end take that end's weight, a reading equal to a point takes its weight, and a
 * reading between two points is interpolated linearly.
 */
package org.gallatix.hamstringsoloelite.utils;

import java.util.List;

import org.gallatix.hamstringsoloelite.db.ConfigurationValue;

public class MathsUtils {


    public static float kilosToNewtons(float kilos) {
        // Standard gravity, 9.80665 m/s², so 1 kg gives about 9.81 N.
        return (kilos * 9.80665f);
    }

    /**
     * A null or empty table returns 0 kg.
     */
    public static float getCorrectedKgValue(double rawValue, boolean isLeft, List<ConfigurationValue> values) {
        float result = 0.0f;
        if (values == null || values.size() == 0) {
            return result;
        } else {
            ConfigurationValue minV = values.get(0);
            // Readings at or below the first point, or at or above the last, are clamped to that
            // point's weight.
            if (rawValue <= (isLeft ? minV.getRawLeft() : minV.getRawRight())) {
                result = (float) minV.getWeight();
                return result;
            }
            ConfigurationValue maxV = values.get(values.size() - 1);
            if (rawValue >= (isLeft ? maxV.getRawLeft() : maxV.getRawRight())) {
                result = (float) maxV.getWeight();
                return result;
            }
            boolean isCorrectionNeeded = false;
            double minRawValue = 0;
            double maxRawValue = 0;
            double minWeightValue = 0;
            double maxWeightValue = 0;
            // find the two calibration points around the raw value
            for (int i = 0; i < values.size() - 1; i++) {
                ConfigurationValue a = values.get(i);
                ConfigurationValue b = values.get(i + 1);
                minRawValue = isLeft ? a.getRawLeft() : a.getRawRight();
                maxRawValue = isLeft ? b.getRawLeft() : b.getRawRight();
                if (minRawValue == rawValue) {
                    result = (float) a.getWeight();
                    return result;
                }
                if (maxRawValue == rawValue) {
                    result = (float) b.getWeight();
                    return result;
                }
                // With points (raw 100, 0 kg) and (raw 300, 20 kg), a raw 250 gives 0 + (150 × 20)
                // / 200 = 15 kg.
                if ((minRawValue < rawValue) && (rawValue < maxRawValue)) {
                    isCorrectionNeeded = true;
                    minWeightValue = a.getWeight();
                    maxWeightValue = b.getWeight();
                    break;
                }
            }
            if (isCorrectionNeeded) {
                // linear interpolation between the two calibration points
                result = (float) (minWeightValue + ((rawValue - minRawValue) * (maxWeightValue - minWeightValue) / (maxRawValue - minRawValue)));
                return result;
            } else {
                // Reached only when no neighbouring pair encloses the value, as in an unsorted
                // table; the first point's weight is returned.
                result = (float) values.get(0).getWeight();
                return result;
            }
        }
    }

}
