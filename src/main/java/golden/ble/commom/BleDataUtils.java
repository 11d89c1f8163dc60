/*
 * Decodes the byte payloads of weight, blood-pressure, height, glucose and pedometer readings into
 * bean objects. It also encodes numbers and the current time into the same byte formats, and
 * estimates body-composition values from scale readings. Pedometer records carry "yyyy-MM-dd
 * HH:mm:ss" date strings, and the list builders first sort them, which removes every element from
 * the list the caller passed in. They then keep only records on 5-minute slot boundaries and fill
 * gaps with 5-minute copies. Finally they turn the records into per-hour or per-day StepInfo
 * summaries or 5-minute SleepAndExerciseInfo segments. All methods are static and share no state,
 * so the only ordering rule is that a list handed to a sorting builder must not be used again by
 * the caller.
 */
package golden.ble.commom;

import golden.ble.bean.BloodPressureData;
import golden.ble.bean.GlucoseData;
import golden.ble.bean.HeightData;
import golden.ble.bean.PedometerData;
import golden.ble.bean.SleepAndExerciseInfo;
import golden.ble.bean.SleepInfoDetail;
import golden.ble.bean.StepInfo;
import golden.ble.bean.WeightData;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class BleDataUtils {

    /**
     * Keeps the records whose sleep status is 0, in input order, in a new list and leaves the
     * input untouched. buildSleepInfoListByType uses it for its activity branch, as the
     * counterpart of filterNonAwakeData.
     */
    private static List filterAwakeData(List list) {
        List result = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            /**
             * 清醒状态
             */
            if (((PedometerData) list.get(i)).getSleepStatus() == 0) {
                result.add((PedometerData) list.get(i));
            }
        }
        return result;
    }

    /**
     * Returns 0 when any of baseValue, weight, height, age or impedance is 0, or when sex is
     * neither 0 nor 1. baseValue and weight are rounded half-up to one decimal place first, and
     * height (in metres) to two.
     */
    public static double calcBodyFatRatio(double baseValue, double weight, double height, int age, int sex,
                                          double impedance, int resistId) {
        double fat = 0;
        // Any zero input short-circuits before rounding. The sex check happens later, because an
        // unknown sex simply leaves fat at 0 in both formula branches.
        if (baseValue == 0 || weight == 0 || height == 0 || age == 0 || impedance == 0) {
            return fat;
        }
        baseValue = new BigDecimal(baseValue).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        weight = new BigDecimal(weight).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        height = new BigDecimal(height).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        // BMI is rounded to one decimal before the band tests below, so a raw 17.96 becomes 18.0
        // and falls in the 18.0 to 25.0 band. Example: weight 70.0 and height 1.75 give 70 /
        // 3.0625 = 22.857, stored as 22.9.
        double bmi = new BigDecimal(weight / (height * height)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        double adjConst = 0;
        // resistId 0 selects the piecewise-K formula, and any other value selects the linear
        // adjustment in the else branch.
        if (resistId == 0) {
            // K comes from the sex, the BMI band (below 18.0, 18.0 to below 25.0, 25.0 and up) and
            // an impedance band whose edges differ per sex and BMI band. K stays 0 when sex is
            // neither 0 nor 1, or when impedance is 860 or more; in the second case adjConst below
            // does not use it.
            double K = 0;
            if (sex == 0) {
                // 男士
                if (bmi >= 18.0 && bmi < 25.0) {
                    if (impedance < 430) {
                        K = 1.5;
                    } else if (impedance >= 430 && impedance < 580) {
                        K = 2;
                    } else if (impedance >= 580 && impedance < 860) {
                        K = 2.3;
                    }
                }
                if (bmi < 18.0) {
                    if (impedance < 550) {
                        K = 1.5;
                    } else if (impedance >= 550 && impedance < 600) {
                        K = 2;
                    } else if (impedance >= 600 && impedance < 860) {
                        K = 2.3;
                    }
                }
                if (bmi >= 25.0) {
                    if (impedance < 400) {
                        K = 1.5;
                    } else if (impedance >= 400 && impedance < 500) {
                        K = 2;
                    } else if (impedance >= 500 && impedance < 860) {
                        K = 2.3;
                    }
                }
            } else if (sex == 1) {
                // 女士
                if (bmi >= 18.0 && bmi < 25.0) {
                    if (impedance < 480) {
                        K = 1.5;
                    } else if (impedance >= 480 && impedance < 650) {
                        K = 2;
                    } else if (impedance >= 650 && impedance < 860) {
                        K = 2.3;
                    }
                }
                if (bmi < 18.0) {
                    if (impedance < 500) {
                        K = 1.5;
                    } else if (impedance >= 500 && impedance < 700) {
                        K = 2;
                    } else if (impedance >= 700 && impedance < 860) {
                        K = 2.3;
                    }
                }
                if (bmi >= 25.0) {
                    if (impedance < 450) {
                        K = 1.5;
                    } else if (impedance >= 450 && impedance < 550) {
                        K = 2;
                    } else if (impedance >= 550 && impedance < 860) {
                        K = 2.3;
                    }
                }
            }
            // At impedance 860 or more the adjustment is fixed at 1.96. Below that it is K times
            // impedance/500, minus 2. Example: sex 0, BMI 22.9, impedance 500 gives K 2 and
            // adjConst 2 * 1.0 - 2 = 0.
            if (impedance >= 860) {
                adjConst = 1.96;
            } else if (impedance < 860) {
                adjConst = K * (impedance / 500) - 2;
            }
            // Worked example for sex 0 with baseValue 500, BMI 22.9, age 30 and adjConst 0:
            // -22.883 + 4.0245 + 36.6629 + 3.6 + 0 = 21.4044.
            if (sex == 0) {
                fat = -22.883 + 0.008049 * baseValue + 1.601 * bmi + 0.12 * age + adjConst * 3.479;
            } else if (sex == 1) {
                fat = -11.876 - 0.004000 * baseValue + 1.754 * bmi + 0.06739 * age + adjConst * 0.842;
            }
        }

        else {
            // Impedance of 410 or more gives 0.3 per unit above 400, so 500 gives 30. Below 410 a
            // constant 3 is used, and the two pieces meet at 410, where both give 3.
            if (impedance >= 410) {
                adjConst = 0.3 * (impedance - 400);
            }
            if (impedance < 410) {
                adjConst = 3;
            }
            // Example for sex 0 with BMI 22.9, age 30 and impedance 500 (adjConst 30): (1.479 +
            // 0.0132) * 22.9 + 3.0 - 21.764 ≈ 15.41. Unlike the resistId 0 branch, baseValue does
            // not enter these formulas.
            if (sex == 0) {
                fat = (1.479 + 0.00044 * adjConst) * bmi + 0.1 * age - 21.764;
            }
            if (sex == 1) {
                fat = (1.506 + adjConst * 0.0003908) * bmi + 0.1 * age - 12.834;
            }
        }
        return fat;
    }

    /**
     * Sex 0 expands to 0.95 * weight * (1 - absoluteFatMass / 100) - 0.13 and sex 1 to 0.914 *
     * weight * (1 - absoluteFatMass / 100) + 1.13, so absoluteFatMass acts as a percentage. Any
     * other sex returns 0. Example: weight 70, absoluteFatMass 20, sex 0 gives 53.2 - 0.13 =
     * 53.07.
     */
    public static double calcMuscleMass(double weight, double absoluteFatMass, int sex) {
        double mass = 0;
        if (sex == 0) {
            mass = 0.95 * weight - 0.0095 * absoluteFatMass * weight - 0.13;
        } else if (sex == 1) {
            mass = 1.13 + 0.914 * weight - 0.00914 * absoluteFatMass * weight;
        }
        return mass;
    }

    /**
     * Linear in fatRateValue with a per-sex slope and intercept. Sex 0 with 20 gives 0.116 + 1.05
     * = 1.166, and a sex other than 0 or 1 returns 0.
     */
    public static double calcFatCoefficient(double fatRateValue, int sex) {
        double FCoef = 0;
        if (sex == 0) {
            FCoef = 0.116 + 0.0525 * fatRateValue;
        } else if (sex == 1) {
            FCoef = -1.22 + 0.0944 * fatRateValue;
        }
        return FCoef;
    }

    /**
     * Both formulas divide by weight, height and age - 10 in double arithmetic, so a zero weight
     * or height, or an age of exactly 10, yields Infinity or NaN rather than an exception. A sex
     * other than 0 or 1 returns 0.
     */
    public static double calcBasalMetabolism(double weight, int age, double height, int sex) {
        double basalMetabolism = 0;
        if (sex == 0) {
            basalMetabolism = 30.849 + 259672.5 * height * height / weight / (age - 10) + 0.372 * (age - 10) / height
                    / weight - 2.581 * height * weight / (age - 10);
        } else if (sex == 1) {
            basalMetabolism = 201468.7 * height * height / weight / (age - 10) + 23.018 + 421.543 / weight / height
                    + 160.445 * height / weight;
        }
        return basalMetabolism;
    }

    /**
     * resistId 0 and 1 select the two formulas, and any other value returns 0. Both formulas
     * divide by sex, so sex 0 makes the result infinite or NaN. With resistId 0, an age of exactly
     * 10 throws ArithmeticException, because 1625303 / (age - 10) is evaluated in int arithmetic.
     */
    public static double calcBodyWaterPercent(double waterRateValue, int age, double height, int sex, int resistId) {
        double water = 0;
        if (resistId == 0) {
            water = 60.3 - 486583 * height * height / waterRateValue / (age - 10) + 9.146 * waterRateValue / height
                    / height / (age - 10) - 251.193 * height * height / waterRateValue / sex + 1625303 / (age - 10)
                    / (age - 10) - (age - 10) * 0.0139 + 0.05975 * sex;
        } else if (resistId == 1) {
            water = 7816.359 / height / (age - 10) + (57.621 - 186.422 * height * height / waterRateValue
                    - 382280 * height * height / waterRateValue / (age - 10) + 128.005 * waterRateValue / height
                    / (age - 10) - 0.0728 * waterRateValue / height) - 3.333 * waterRateValue / height / height / sex;
        }
        return water;
    }

    /**
     * Returns epoch milliseconds for a "yyyy-MM-dd HH:mm:ss" string read in the JVM default time
     * zone. parseDateTime returns null for an unparseable string, so this line then throws
     * NullPointerException. Every sort, gap and window computation in this class goes through this
     * method.
     */
    public static long parseTimeMillis(final String dateString) {
        Date date = parseDateTime(dateString);
        return date.getTime();
    }

    /**
     * Used by both gap fillers to make a record 5 minutes after the source. Counters, battery,
     * device and user are carried over, the sleep status becomes 2, and the intensity level is not
     * copied. Chaining calls, as the fillers do, advances the date 5 minutes per step.
     */
    public static PedometerData copyPedometerDataAsSleep(PedometerData pedometerData1) {
        PedometerData tempPedemeterData = new PedometerData();
        tempPedemeterData.setBattery(pedometerData1.getBattery());
        tempPedemeterData.setCalories(pedometerData1.getCalories());
        tempPedemeterData.setDeviceId(pedometerData1.getDeviceId());
        tempPedemeterData.setExamount(pedometerData1.getExamount());
        tempPedemeterData.setDistance(pedometerData1.getDistance());
        tempPedemeterData.setExerciseTime(pedometerData1.getExerciseTime());
        tempPedemeterData.setRunSteps(pedometerData1.getRunSteps());
        tempPedemeterData.setWalkSteps(pedometerData1.getWalkSteps());
        tempPedemeterData.setUserNo(pedometerData1.getUserNo());
        tempPedemeterData.setSleepStatus(2);
        tempPedemeterData.setDate(addFiveMinutes(pedometerData1.getDate()));
        tempPedemeterData.setDistance(pedometerData1.getDistance());
        return tempPedemeterData;
    }

    /**
     * Expects a non-empty list ordered by start time, each entry covering one 5-minute slot as
     * buildSleepInfoListByType builds them; get(0) throws on an empty list. The overall start and
     * end come from the first and last entries.
     */
    public static SleepInfoDetail buildSleepInfoDetail(List sleepAndExerciseInfoList) {
        SleepInfoDetail sleepInfo = new SleepInfoDetail();
        sleepInfo.setStartTime(((SleepAndExerciseInfo) sleepAndExerciseInfoList.get(0)).getStartTimeMillis());
        sleepInfo
                .setEndTime(((SleepAndExerciseInfo) sleepAndExerciseInfoList.get(sleepAndExerciseInfoList.size() - 1))
                        .getEndTimeMillis());
        // The pattern has no time zone set, so the times written into the sleep and wake strings
        // are in the JVM default zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = format
                .format(new Date(((SleepAndExerciseInfo) sleepAndExerciseInfoList.get(0)).getStartTimeMillis()));
        // The first sleep start is appended, after a comma, to whatever startSleepTime the new
        // SleepInfoDetail already holds. Wake-up times below are accumulated the same way.
        sleepInfo.setStartSleepTime(sleepInfo.getStartSleepTime() + "," + dateString);
        int timeWakeList = 0;
        // A break is any pair whose next start differs from the previous end. For each break the
        // next start is recorded as a new sleep start, and the previous end minus 5 minutes is
        // recorded as a wake time. The pair ending at the last element is skipped by the index
        // check. Trace in minutes with entries 0-5, 5-10, 20-25, 25-30: i = 1 is continuous, i = 2
        // is a break giving sleep start 20 and wake time 5, and i = 3 is skipped as the last
        // index.
        for (int i = 1; i < sleepAndExerciseInfoList.size(); i++) {
            long currentTail = ((SleepAndExerciseInfo) sleepAndExerciseInfoList.get(i - 1)).getEndTimeMillis();
            long nextHeader = ((SleepAndExerciseInfo) sleepAndExerciseInfoList.get(i)).getStartTimeMillis();
            if ((nextHeader - currentTail) == 0 || i == sleepAndExerciseInfoList.size() - 1 ) {
                continue;
            }
            timeWakeList++;
            String startSleepTime = format.format(new Date(nextHeader));
            sleepInfo.setStartSleepTime(sleepInfo.getStartSleepTime() + "," + startSleepTime);
            String wakeUpTime = format.format(new Date(currentTail - 1000 * 60 * 5));
            sleepInfo.setWakeUpTime(sleepInfo.getWakeUpTime() + "," + wakeUpTime);
        }
        // The closing wake time is the last entry's end minus 5 minutes, which is that entry's own
        // start for a 5-minute slot; in the trace above it is 30 - 5 = 25.
        String wakeUpTime = format
                .format(new Date(((SleepAndExerciseInfo) sleepAndExerciseInfoList.get(sleepAndExerciseInfoList.size() - 1))
                        .getEndTimeMillis() - 1000 * 60 * 5));
        sleepInfo.setWakeUpTime(sleepInfo.getWakeUpTime() + "," + wakeUpTime);
        // This count is replaced by the later setTimeWakeUp call, which derives it from the
        // wake-up string instead.
        sleepInfo.setTimeWakeUp(timeWakeList);
        // Levels 0 to 2 count as deep sleep and 3 to 5 as somnolence, and each entry is worth 5
        // minutes, so six deep entries give 30. Any other level counts in neither total.
        int deepSleep = 0;
        int somnolence = 0;
        for (SleepAndExerciseInfo item : (List<SleepAndExerciseInfo>) sleepAndExerciseInfoList) {
            if (item.getLevel() == 0 || item.getLevel() == 1 || item.getLevel() == 2) {
                deepSleep++;
            }
            if (item.getLevel() == 3 || item.getLevel() == 4 || item.getLevel() == 5) {
                somnolence++;
            }
        }
        sleepInfo.setDeepSleep(deepSleep * 5);
        sleepInfo.setSomnolence(somnolence * 5);
        // Takes the number of comma-separated pieces of the wake-up string minus one, so the piece
        // before the first comma is not counted. In the trace above, the pieces after it are 5 and
        // 25, giving 2.
        sleepInfo.setTimeWakeUp(sleepInfo.getWakeUpTime().split(",").length - 1);
        int avgLevel = 0;
        for (SleepAndExerciseInfo item : (List<SleepAndExerciseInfo>) sleepAndExerciseInfoList) {
            avgLevel += item.getLevel();
        }
        // Integer division truncates the average: levels 1, 2 and 2 sum to 5 and give 5 / 3 = 1.
        // The list is non-empty here, because get(0) above would already have thrown.
        avgLevel /= sleepAndExerciseInfoList.size();
        sleepInfo.setAvgLevel(avgLevel);
        return sleepInfo;
    }

    /**
     * Fills optional fields into an existing WeightData. Byte 0 of the payload holds flags, bytes
     * 1 to 4 are skipped, and a null weightData returns null before any byte is read. The array
     * must be long enough for every flagged field, or indexing throws.
     */
    public static WeightData updateWeightData(WeightData weightData, byte[] resultValues) {
        if (weightData == null) {
            return null;
        }
        byte[] weightTmp = new byte[] { resultValues[1], resultValues[2], resultValues[3], resultValues[4] };
        // Fields follow from byte 5 in flag-bit order. Each branch first advances offset by the
        // field size, then reads at offset - 2 and offset - 1. Example: flags 0x05 read the user
        // number at byte 5 and the body-fat SFLOAT at bytes 6 and 7.
        int offset = 5;
        byte FlagByte1 = resultValues[0];
        if ((byte) (FlagByte1 & 0x01) == 1) {
            offset += 1;
            weightData.setUserNo(unsignedByteToShort(resultValues[5]));
        }

        if ((byte) (FlagByte1 & 0x02) == 2) {
            offset += 2;
            byte[] basalMetabolismByte = new byte[] { resultValues[offset - 2], resultValues[offset - 1] };
            weightData.setBasalMetabolism(parseSfloat(basalMetabolismByte));
        }

        if ((byte) (FlagByte1 & 0x04) == 4) {
            offset += 2;
            byte[] bodyFatPercentByte = new byte[] { resultValues[offset - 2], resultValues[offset - 1] };
            weightData.setBodyFatRatio(parseSfloat(bodyFatPercentByte));
        }

        if ((byte) (FlagByte1 & 0x08) == 8) {
            offset += 2;
            byte[] bodyWaterPercentByte = new byte[] { resultValues[offset - 2], resultValues[offset - 1] };
            weightData.setBodyWaterRatio(parseSfloat(bodyWaterPercentByte));
        }

        if ((byte) (FlagByte1 & 0x10) == 16) {
            offset += 2;
            byte[] visceralFatLevelByte = new byte[] { resultValues[offset - 2], resultValues[offset - 1] };
            weightData.setVisceralFatLevel(parseSfloat(visceralFatLevelByte));
        }

        if ((byte) (FlagByte1 & 0x20) == 32) {
            offset += 2;
            byte[] muscleMassRatioByte = new byte[] { resultValues[offset - 2], resultValues[offset - 1] };
            weightData.setMuscleMassRatio(parseSfloat(muscleMassRatioByte));
        }

        if ((byte) (FlagByte1 & 0x40) == 64) {
            offset += 2;
            byte[] boneDensityByte = new byte[] { resultValues[offset - 2], resultValues[offset - 1] };
            weightData.setBoneDensity(parseSfloat(boneDensityByte));
        }
        if ((byte) ((FlagByte1 & 0x80) >>> 7) == 1) {
            offset += 1;
            // The battery byte is widened with its sign, so bytes 0x80 to 0xFF come out negative.
            weightData.setBattery((int) resultValues[offset - 1]);
        }
        return weightData;
    }

    /**
     * Decodes a weight payload. Byte 0 is the flag byte and bytes 1 to 4 are the weight as a
     * 24-bit mantissa with a signed decimal exponent (see bytesToFloatSfloat). Optional fields
     * follow in flag-bit order, and offset advances past each one. Example: flags 0x09 read a
     * timestamp at bytes 5 to 8 and the user number at byte 9.
     */
    public static WeightData parseWeightData(byte[] resultValues) {
        WeightData weightData = new WeightData();
        byte[] weightTmp = new byte[] { resultValues[1], resultValues[2], resultValues[3], resultValues[4] };
        int offset = 5;
        byte FlagByte1 = resultValues[0];
        weightData.setWeight(bytesToFloatSfloat(weightTmp));
        // The timestamp is also kept raw in UTCbytes. weightTmp is reused as scratch, because each
        // decoder reads it before the next field overwrites it.
        if ((byte) (FlagByte1 & 0x01) == 1) {
            weightTmp[0] = resultValues[offset++]; // 5
            weightData.UTCbytes[0] = resultValues[offset - 1];
            weightTmp[1] = resultValues[offset++]; // 6
            weightData.UTCbytes[1] = resultValues[offset - 1];
            weightTmp[2] = resultValues[offset++]; // 7
            weightData.UTCbytes[2] = resultValues[offset - 1];
            weightTmp[3] = resultValues[offset++]; // 8
            weightData.UTCbytes[3] = resultValues[offset - 1];
            weightData.setDate(bytesToDateString(weightTmp));
        }

        if ((byte) (FlagByte1 & 0x02) == 2) {
            weightTmp[0] = resultValues[offset++];
            weightTmp[1] = resultValues[offset++];
            weightTmp[2] = resultValues[offset++];
            weightTmp[3] = resultValues[offset++];
            weightData.setResistance_1(bytesToFloatSfloat(weightTmp));
        }

        if ((byte) (FlagByte1 & 0x04) == 4) {
            weightTmp[0] = resultValues[offset++];
            weightTmp[1] = resultValues[offset++];
            weightTmp[2] = resultValues[offset++];
            weightTmp[3] = resultValues[offset++];
            weightData.setResistance_2(bytesToFloatSfloat(weightTmp));
        }

        if ((byte) (FlagByte1 & 0x08) == 8) {
            weightData.setUserNo(resultValues[offset++]);
        }

        if ((byte) (FlagByte1 & 0x10) == 16) {
            // The second flag byte packs the weight status in bit 0, the impedance status in bits
            // 1 to 3 and an append-measurement marker in bit 4.
            byte FlagByte2 = resultValues[offset++];

            switch (FlagByte2 & 0x01) {
                case 0:
                    weightData.setWeightStatus(0);
                    break;
                case 0x01:
                    weightData.setWeightStatus(1);
                    break;
            }

            // Only values 0 to 5 are stored; 6 and 7 leave the impedance status as it was.
            switch ((FlagByte2 & 0x0E) >>> 1) {
                case 0:
                    weightData.setImpedanceStatus(0);
                    break;
                case 0x01:
                    weightData.setImpedanceStatus(1);
                    break;
                case 0x02:
                    weightData.setImpedanceStatus(2);
                    break;
                case 0x03:
                    weightData.setImpedanceStatus(3);
                    break;
                case 0x04:
                    weightData.setImpedanceStatus(4);
                    break;
                case 0x05:
                    weightData.setImpedanceStatus(5);
                    break;
            }
            // An append marker also sets flag 1 on the bean, besides the boolean field.
            switch ((FlagByte2 & 0x10) >>> 4) {
                case 0:
                    weightData.hasAppendMeasurement = false;
                    break;
                case 0x01:
                    weightData.hasAppendMeasurement = true;
                    weightData.setFlag(1);
                    break;
            }
        }
        return weightData;
    }

    /**
     * Renders the 8 bits most significant first and always returns 8 characters: (byte) 0x05 gives
     * "00000101" and (byte) 0x80 gives "10000000". Bit i goes into chars[i], and the second loop
     * reverses the order.
     */
    public static String toBinaryString8(byte b) {
        char[] chars = new char[8];
        for (int i = 0; i < 8; i++) {
            int flag = (b >>> i) & 1;
            if (flag == 1) {
                chars[i] = '1';
            } else {
                chars[i] = '0';
            }
        }
        String str = "";
        for (int i = chars.length - 1; i >= 0; i--) {
            str += chars[i];
        }
        return str;
    }

    /**
     * Sorting removes every element from the caller's list. Only slot-boundary records strictly
     * between start and end (epoch milliseconds, both ends excluded) are kept, and gaps are then
     * filled with 5-minute copies. Each record becomes a type-0 segment of 5 minutes carrying its
     * intensity level.
     */
    public static List buildSleepInfoInRange(long start, long end, List list) {
        List sleepList = new ArrayList();
        List tempList = new ArrayList();
        tempList = sortPedometerDataList(list);
        list = filterAlignedRecords(tempList);
        tempList = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            long time = parseTimeMillis(((PedometerData) list.get(i)).getDate());
            if (time > start && time < end) {
                tempList.add((PedometerData) list.get(i));
            }
        }
        // fillMissingPedometerData also sets sleep status 0 on the records passed in, so the
        // window's records are changed in place.
        list = fillMissingPedometerData(tempList);
        tempList = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            SleepAndExerciseInfo sleepAndExerciseInfo = new SleepAndExerciseInfo();
            sleepAndExerciseInfo.setStartTimeMillis(parseTimeMillis(((PedometerData) list.get(i)).getDate()));
            sleepAndExerciseInfo.setType(0);
            sleepAndExerciseInfo.setLevel(((PedometerData) list.get(i)).getIntensityLevel());
            sleepAndExerciseInfo.setEndTimeMillis(sleepAndExerciseInfo.getStartTimeMillis() + 1000 * 60 * 5);
            tempList.add(sleepAndExerciseInfo);
        }
        return tempList;
    }

    /**
     * Type 0 gives hourly differences through buildStepInfoListWithDelta, and 1 or any other value
     * gives daily summaries through buildStepInfoList. Both return null for a null list and empty
     * the input by sorting it.
     */
    public static List buildSleepInfoList(List activityLogs, int type) {
        switch (type) {
            case 0:
                return buildStepInfoListWithDelta(activityLogs);
            case 1:
                return buildStepInfoList(activityLogs);
            default:
                return buildStepInfoList(activityLogs);
        }
    }

    /**
     * Both records are floored to the start of their hour in the default zone. Different floored
     * hours are at least an hour apart, so the result is true only when both records fall in the
     * same clock hour. It is false for any null argument.
     */
    public static boolean isWithinHour(PedometerData pedometerData1, PedometerData pedometerData2) {
        if (pedometerData1 == null || pedometerData2 == null){
            return false;
        }
        long timeDelta = 0;

        long ms1 = floorToHourMillis(pedometerData1);
        long ms2 = floorToHourMillis(pedometerData2);
        if (ms2 == ms1) {
            return true;
        }
        if (ms2 < ms1) {
            timeDelta = ms1 - ms2;
        } else if (ms2 > ms1) {
            timeDelta = ms2 - ms1;
        }
        if (timeDelta >= 60 * 60 * 1000) {
            return false;
        }
        return true;
    }

    /**
     * Produces the current time as seconds since a fixed reference instant, both read in
     * Asia/Shanghai, as 4 little-endian bytes; bytesToDateString does the reverse. The wall-clock
     * fields come from the default time zone and are reparsed as Shanghai time, so the count
     * matches Shanghai time only when the default zone is also Shanghai.
     */
    public static byte[] getCurrentTimeBytes() {
        Calendar cal = Calendar.getInstance();// 使用日历类
        int year = cal.get(Calendar.YEAR);// 得到年
        int month = cal.get(Calendar.MONTH) + 1;// 得到月，因为从0开始的，所以要加
                                                // 1
        int day = cal.get(Calendar.DAY_OF_MONTH);// 得到天
        int hour = cal.get(Calendar.HOUR_OF_DAY);// 得到小时
        int minute = cal.get(Calendar.MINUTE);// 得到分钟
        int second = cal.get(Calendar.SECOND);// 得到秒
        // The fields are not zero-padded. SimpleDateFormat accepts single-digit numbers when
        // parsing, so a time such as 9:7:2 still reads correctly.
        String currentTimeStr = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        Date currentTime = null;
        Date startTime = null;
        try {
            currentTime = format.parse(currentTimeStr);
            startTime = format.parse("2010-01-01 00:00:00");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If either parse failed, its Date stays null and this line throws NullPointerException.
        // Dividing by 1000 truncates to whole seconds.
        long diffValue = (currentTime.getTime() - startTime.getTime()) / 1000;
        return BleDataUtils.longToBytes4(diffValue);
    }

    /**
     * 将 float 的位模式按小端序转为 4 个字节
     */
    public static byte[] floatToBytes(float num) {
        // Example: 1.0f has the bits 0x3F800000 and gives {0x00, 0x00, (byte) 0x80, 0x3F}.
        byte[] byteNum = new byte[4];
        int bit32 = Float.floatToIntBits(num);
        byteNum[0] = (byte) (bit32 & 0x000000ff);
        byteNum[1] = (byte) ((bit32 & 0x0000ff00) >> 8);
        byteNum[2] = (byte) ((bit32 & 0x00ff0000) >> 16);
        byteNum[3] = (byte) ((bit32 & 0xff000000) >> 24);
        return byteNum;
    }

    /**
     * Keeps only the low 16 bits, low byte first: 0x1234 gives {0x34, 0x12}, and higher bits are
     * dropped. The argument's binary form is also printed to standard output.
     */
    public static byte[] intToBytes2(int resistance) {
        System.out.println("32位" + Integer.toBinaryString(resistance));
        byte[] bytes = new byte[2];
        bytes[0] = (byte) (0x000000ff & resistance);
        bytes[1] = (byte) (((0x0000ff00 & resistance) >>> 8));
        return bytes;
    }

    /**
     * Writes the low 32 bits, least significant byte first; higher bits are discarded by the byte
     * masks. Example: 4660 (0x1234) gives {0x34, 0x12, 0x00, 0x00}.
     */
    public static byte[] longToBytes4(long num) {
        byte[] byteNum = new byte[4];
        num = num & 0xffffffff;
        byteNum[0] = (byte) ((num) & 0xFF);
        byteNum[1] = (byte) ((num & 0xFF00) >>> 8);
        byteNum[2] = (byte) ((num & 0xFF0000) >>> 16);
        byteNum[3] = (byte) ((num & 0xFF000000) >>> 24);
        return byteNum;
    }

    /**
     * Keeps the low 8 bits: 300 gives 44 and 255 gives (byte) -1.
     */
    public static byte intToByte(int num) {
        return (byte) (num & 0x000000ff);
    }

    /**
     * Linear in weight, age and coefficientIndex with per-sex constants; a sex other than 0 or 1
     * returns 0.
     */
    public static double calcBodyWeightIndex(double weight, int age, double coefficientIndex, int sex) {
        double weightIndex = 0;
        if (sex == 0) {
            weightIndex = -72.421 + 30.809 * coefficientIndex + 1.795 * weight - 2.444 * age;
        } else if (sex == 1) {
            weightIndex = -40.135 + 25.669 * coefficientIndex + 6.067 * weight - 1.964 * age;
        }
        return weightIndex;
    }

    /**
     * Truncates the record's time to the start of its hour in the default time zone, so a record
     * at 10:14:59 maps to 10:00:00.000. The date must parse, or parseTimeMillis throws.
     */
    public static long floorToHourMillis(PedometerData pedometerData1) {
        long ms = parseTimeMillis(pedometerData1.getDate());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ms);
        calendar.set(Calendar.MINUTE, calendar.getMinimum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getMinimum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getMinimum(Calendar.MILLISECOND));
        return calendar.getTimeInMillis();
    }

    /**
     * Decodes a blood-pressure payload. Byte 0 holds the flags and bytes 1 to 6 hold three SFLOAT
     * pressures, so optional fields start at byte 7 and follow in flag-bit order. The unit string
     * is set whatever flag bit 0 holds.
     */
    static public BloodPressureData parseBloodPressureData(byte[] resultValues) {
        BloodPressureData bloodPressureData = new BloodPressureData();
        int offset = 7;
        byte FlagByte1 = resultValues[0];
        byte[] bodySystolicPressureByte = new byte[] { resultValues[1], resultValues[2] };
        byte[] bodyDiastolicPressureByte = new byte[] { resultValues[3], resultValues[4] };
        byte[] bodyMeanArterialPressureByte = new byte[] { resultValues[5], resultValues[6] };
        bloodPressureData.setDeviceSelectedUnit("mmhg");
        bloodPressureData.setSystolic(parseSfloat(bodySystolicPressureByte));// SYSTOLIC
                                                                             // Pressure
        bloodPressureData.setDiastolic(parseSfloat(bodyDiastolicPressureByte));// DIASTOLIC
                                                                               // Pressure
        bloodPressureData.setMeanArterialPressure(parseSfloat(bodyMeanArterialPressureByte));// MEAN
                                                                                             // Pressure
        if ((byte) (FlagByte1 & 0x02) == 2) {
            // Java evaluates array initializer elements left to right, so the offset++ calls read
            // consecutive bytes in order and leave offset just past the field.
            byte[] TimeStampByte = new byte[] { resultValues[offset++], resultValues[offset++], resultValues[offset++],
                    resultValues[offset++] };
            bloodPressureData.setDate(bytesToDateString(TimeStampByte));// TimeStamp
        }
        if ((byte) (FlagByte1 & 0x04) == 4) {
            byte[] pluseRateByte = new byte[] { resultValues[offset++], resultValues[offset++] };
            bloodPressureData.setPluseRate(parseSfloat(pluseRateByte));// Pluse
                                                                       // Rate
        }
        if ((byte) (FlagByte1 & 0x08) == 8) {
            bloodPressureData.setUserNo(unsignedByteToShort(resultValues[offset++]));
        }
        // The status is a 16-bit little-endian word. Bits 0, 1, 2 and 5 are single flags, and bits
        // 3 and 4 form a two-bit range; a range value of 3 leaves pulseRateRangeDetection as it
        // was. Example: 0x0009 sets body movement to 1 and the range to 1.
        if ((byte) (FlagByte1 & 0x10) == 16) {
            byte[] userFacingTimeByte = new byte[] { resultValues[offset++], resultValues[offset++] };
            int statusFlag = bytesToUnsignedShort(userFacingTimeByte);
            switch (statusFlag & 0x0001) {
                case 0:
                    bloodPressureData.bodyMovementDetection = 0;// Body
                                                                // Movement
                                                                // Detection
                    break;
                case 0x0001:
                    bloodPressureData.bodyMovementDetection = 1;// Body
                                                                // Movement
                                                                // Detection
                    break;
            }
            switch ((statusFlag >> 1) & 0x0001) {
                case 0:
                    bloodPressureData.cuffFitDetection = 0;// cuff
                                                           // fit
                                                           // Detection
                    break;
                case 0x0001:
                    bloodPressureData.cuffFitDetection = 1;// cuff
                                                           // fit
                                                           // Detection
                    break;
            }
            switch ((statusFlag >> 2) & 0x0001) {
                case 0:
                    bloodPressureData.irregularPulseDetection = 0;// irregular
                                                                  // Pulse
                                                                  // Detection
                    break;
                case 0x0001:
                    bloodPressureData.irregularPulseDetection = 1;// irregular
                                                                  // Pulse
                                                                  // Detection
                    break;
            }
            switch ((statusFlag >> 3) & 0x0003) {
                case 0:
                    bloodPressureData.pulseRateRangeDetection = 0;// Pulse Rate
                                                                  // Range
                                                                  // Detection
                    break;
                case 0x0001:
                    bloodPressureData.pulseRateRangeDetection = 1;// Pulse Rate
                                                                  // Range
                                                                  // Detection
                    break;
                case 0x0002:
                    bloodPressureData.pulseRateRangeDetection = 2;// Pulse Rate
                                                                  // Range
                                                                  // Detection
                    break;
            }
            switch ((statusFlag >> 5) & 0x0001) {
                case 0:
                    bloodPressureData.measurementPosition = 0;// Measurement
                                                              // Position
                                                              // Detection
                    break;
                case 0x0001:
                    bloodPressureData.measurementPosition = 1;// Measurement
                                                              // Position
                                                              // Detection
                    break;
            }
        }
        if (((byte) (FlagByte1 & 0x20)) == 32) {
            // The battery byte is widened with its sign, so bytes above 0x7F come out negative.
            bloodPressureData.setBattery((int)resultValues[offset++]);
        }
        return bloodPressureData;
    }

    /**
     * SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of failing.
     * A string that does not match the pattern prints a stack trace and returns null. Times are
     * read in the JVM default zone, while bytesToDateString writes them in Asia/Shanghai.
     */
    public static Date parseDateTime(String dateString) {
        Date date = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = format.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Builds one StepInfo per calendar day, spanning 00:00:00.000 to 23:59:59.999 and carrying the
     * counters of that day's latest record. Sorting empties the caller's list. A list with fewer
     * than two records gives an empty result, because the pair loop never runs.
     */
    public static List buildStepInfoList(List pedometerDataList) {

        if (pedometerDataList == null) {
            return null;
        }
        // 对列表进行排序
        pedometerDataList = sortPedometerDataList(pedometerDataList);

        // emptyHook has an empty body, so this call has no effect.
        emptyHook(pedometerDataList);

        List stepInfoList = new ArrayList();

        List pedometerDataListTemp = new ArrayList();
        boolean isWithinToday = false;
        // Walks adjacent pairs, collecting the records of the current day. A day change closes the
        // group that ends at i - 1, and reaching the last index closes the final group. Example
        // with records at day-one 08:00, day-one 20:00 and day-two 09:00: i = 1 groups the first
        // record, and i = 2 closes day one with the 20:00 record and, being last, emits day two
        // from the 09:00 record.
        for (int i = 1; i < pedometerDataList.size(); i++) {
            System.out.println("――>――>――>――>――>――>――>次数" + i);
            isWithinToday = isWithinDay((PedometerData) pedometerDataList.get(i - 1),
                    (PedometerData) pedometerDataList.get(i));
            /**
             * 相邻的两条数据是否在同一天
             */
            if (isWithinToday) {
                pedometerDataListTemp.add((PedometerData) pedometerDataList.get(i - 1));
                /**
                 * 如果到达列表的最后一项
                 */
                if (i == pedometerDataList.size() - 1) {
                    pedometerDataListTemp.add((PedometerData) pedometerDataList.get(i));
                    StepInfo stepInfo = new StepInfo();
                    stepInfo.setStartTime(floorToDayMillis((PedometerData) pedometerDataList.get(i)));
                    stepInfo.setEndTime(ceilToDayMillis((PedometerData) pedometerDataList.get(i)));
                    // getLastPedometerData sorts the group and so empties pedometerDataListTemp.
                    // This branch runs only on the last iteration, so the group is not needed
                    // afterwards.
                    PedometerData pedometerData = getLastPedometerData(pedometerDataListTemp);
                    int steps = pedometerData.getWalkSteps() + pedometerData.getRunSteps();
                    stepInfo.setCalories(pedometerData.getCalories());
                    stepInfo.setRunStep(pedometerData.getRunSteps());
                    stepInfo.setWalkStep(pedometerData.getWalkSteps());
                    stepInfo.setSteps(steps);
                    stepInfo.setDistance(pedometerData.getDistance());
                    stepInfo.setExerciseTime(pedometerData.getExerciseTime());
                    stepInfoList.add(stepInfo);
                }
            } else {
                StepInfo stepInfo = null;
                pedometerDataListTemp.add((PedometerData) pedometerDataList.get(i - 1));
                stepInfo = new StepInfo();
                stepInfo.setStartTime(floorToDayMillis((PedometerData) pedometerDataList.get(i - 1)));
                stepInfo.setEndTime(ceilToDayMillis((PedometerData) pedometerDataList.get(i - 1)));
                // The group list emptied by this call is replaced two lines below, so the next day
                // starts with a fresh group.
                PedometerData pedometerData1 = getLastPedometerData(pedometerDataListTemp);
                int count = pedometerData1.getWalkSteps() + pedometerData1.getRunSteps();
                stepInfo.setSteps(count);
                stepInfo.setWalkStep(pedometerData1.getWalkSteps());
                stepInfo.setRunStep(pedometerData1.getRunSteps());
                stepInfo.setCalories(pedometerData1.getCalories());
                stepInfo.setDistance(pedometerData1.getDistance());
                stepInfo.setExerciseTime(pedometerData1.getExerciseTime());
                stepInfoList.add(stepInfo);
                pedometerDataListTemp = new ArrayList();
                if (i == pedometerDataList.size() - 1) {
                    pedometerDataListTemp.add((PedometerData) pedometerDataList.get(i));
                    stepInfo = new StepInfo();
                    stepInfo.setStartTime(floorToDayMillis((PedometerData) pedometerDataList.get(i)));
                    stepInfo.setEndTime(ceilToDayMillis((PedometerData) pedometerDataList.get(i)));
                    PedometerData pedometerData = getLastPedometerData(pedometerDataListTemp);
                    int steps = pedometerData.getWalkSteps() + pedometerData.getRunSteps();
                    stepInfo.setCalories(pedometerData.getCalories());
                    stepInfo.setRunStep(pedometerData.getRunSteps());
                    stepInfo.setWalkStep(pedometerData.getWalkSteps());
                    stepInfo.setExerciseTime(pedometerData.getExerciseTime());
                    stepInfo.setSteps(steps);
                    stepInfo.setDistance(pedometerData.getDistance());
                    stepInfoList.add(stepInfo);
                }
            }
        }
        return stepInfoList;
    }

    /**
     * Sorting empties the caller's list, and then only slot-boundary records are kept. Type 0
     * returns sleep segments, type 1 activity segments, type 2 both merged in start order, and any
     * other type an empty list. Every segment is 5 minutes long, starting at its record's time.
     */
    public static List buildSleepInfoListByType(List pedometerDataList, int type) {
        List list = new ArrayList();
        List allInfoList = new ArrayList();
        // 对列表进行排序
        pedometerDataList = sortPedometerDataList(pedometerDataList);

        pedometerDataList = filterAlignedRecords(pedometerDataList);

        switch (type) {
            case 0:
                // 睡眠时间
                pedometerDataList = filterNonAwakeData(pedometerDataList);
                pedometerDataList = fillSleepGaps(pedometerDataList);
                for (int i = 0; i < pedometerDataList.size(); i++) {
                    SleepAndExerciseInfo sleepAndExerciseInfo = new SleepAndExerciseInfo();
                    sleepAndExerciseInfo.setStartTimeMillis(parseTimeMillis(((PedometerData) pedometerDataList.get(i)).getDate()));
                    sleepAndExerciseInfo.setType(1);
                    sleepAndExerciseInfo.setLevel(((PedometerData) pedometerDataList.get(i)).getIntensityLevel());
                    sleepAndExerciseInfo.setEndTimeMillis(sleepAndExerciseInfo.getStartTimeMillis() + 1000 * 60 * 5);
                    list.add(sleepAndExerciseInfo);
                }
                return list;
            case 1:
                // 活动时间
                pedometerDataList = filterAwakeData(pedometerDataList);
                SleepAndExerciseInfo sleepAndExerciseInfo = null;
                for (int i = 0; i < pedometerDataList.size(); i++) {
                    sleepAndExerciseInfo = new SleepAndExerciseInfo();
                    sleepAndExerciseInfo.setStartTimeMillis(parseTimeMillis(((PedometerData) pedometerDataList.get(i)).getDate()));
                    sleepAndExerciseInfo.setType(0);
                    sleepAndExerciseInfo.setExamount(((PedometerData) pedometerDataList.get(i)).getExamount());
                    sleepAndExerciseInfo.setLevel(((PedometerData) pedometerDataList.get(i)).getIntensityLevel());
                    sleepAndExerciseInfo.setEndTimeMillis(sleepAndExerciseInfo.getStartTimeMillis() + 1000 * 60 * 5);
                    list.add(sleepAndExerciseInfo);
                }
                return list;
            case 2:
                // 活动时间和睡眠时间
                List pedometerDataListSleep = copyPedometerDataList(pedometerDataList);
                List sleepInfoListSleep = BleDataUtils.buildSleepInfoListByType(pedometerDataList, 0);
                List sleepInfoListExer = BleDataUtils.buildSleepInfoListByType(pedometerDataListSleep, 1);

                for (int i = 0; i < sleepInfoListSleep.size(); i++) {
                    allInfoList.add((SleepAndExerciseInfo) sleepInfoListSleep.get(i));
                }
                for (int i = 0; i < sleepInfoListExer.size(); i++) {
                    allInfoList.add((SleepAndExerciseInfo) sleepInfoListExer.get(i));
                }
                // sortSleepAndExerciseInfos removes every element from allInfoList while building
                // the ordered result.
                return sortSleepAndExerciseInfos(allInfoList);

            default:
                return list;
        }
    }

    /**
     * Reads the byte as unsigned: (byte) 0xFF gives 255 and (byte) 0x7F gives 127.
     */
    public static short unsignedByteToShort(byte b) {
        short i = (short) (b & 0xFF);
        return i;
    }

    /**
     * Floors both records to midnight in the default zone. The result is true when both fall on
     * the same day and false when their midnights are 24 hours or more apart. It is false for any
     * null argument.
     */
    public static boolean isWithinDay(PedometerData pedometerData1, PedometerData pedometerData2) {
        if (pedometerData1 == null || pedometerData2 == null){
            return false;
        }
        long timeDelta = 0;
        long ms1 = floorToDayMillis(pedometerData1);
        long ms2 = floorToDayMillis(pedometerData2);
        if (ms2 == ms1) {
            return true;
        }
        if (ms2 < ms1) {
            timeDelta = ms1 - ms2;
        } else if (ms2 > ms1) {
            timeDelta = ms2 - ms1;
        }
        if (timeDelta >= 24 * 60 * 60 * 1000) {
            return false;
        }
        return true;
    }

    /**
     * Encodes the float's decimal digits as a 24-bit little-endian integer plus an exponent byte,
     * the layout bytesToFloatSfloat reads back. It relies on Float.toString giving plain decimal
     * notation, which it does for magnitudes from 0.001 to below 10^7. Example: 12.5f gives
     * "12.5", then 125 with one decimal place, so {0x7D, 0x00, 0x00, -1}; 12.0f gives 120 with
     * exponent -1.
     */
    public static byte[] floatToBcdBytes(float num) {
        byte[] byteNum = new byte[4];
        String str = Float.toString(num);
        String newstr = str.replace(".", "");
        int numInteger = Integer.parseInt(newstr);
        int decimalLength = str.length() - 1 - str.indexOf(".");
        int decimalPart = -decimalLength;
        byteNum[0] = longToBytes4(numInteger)[0];
        byteNum[1] = longToBytes4(numInteger)[1];
        byteNum[2] = longToBytes4(numInteger)[2];
        byteNum[3] = (byte) decimalPart;
        return byteNum;
    }

    /**
     * Moves to the last millisecond of the hour in the default zone, so 10:14:59 becomes
     * 10:59:59.999.
     */
    public static long ceilToHourMillis(PedometerData pedometerData1) {
        long ms = parseTimeMillis(pedometerData1.getDate());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ms);
        calendar.set(Calendar.MINUTE, calendar.getMaximum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getMaximum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getMaximum(Calendar.MILLISECOND));
        return calendar.getTimeInMillis();
    }

    /**
     * Decodes a pedometer payload. Bytes 1 to 3 hold a 24-bit step count, stored as walk steps
     * when flag bit 0 is clear and as run steps when it is set. Optional fields follow from byte 4
     * in flag-bit order.
     */
    static public PedometerData parsePedometerData(byte[] resultValues) {
        PedometerData sportData = new PedometerData();
        int offset = 4;
        byte FlagByte1 = resultValues[0];
        byte[] stepCountTmp = new byte[] { resultValues[1], resultValues[2], resultValues[3] };
        switch ((byte) (FlagByte1 & 0x01)) {
            case 0x00:
                sportData.setWalkSteps(bytesToUnsigned24(stepCountTmp));
                break;
            case 0x01:
                sportData.setRunSteps(bytesToUnsigned24(stepCountTmp));
                break;
        }
        if ((byte) (FlagByte1 & 0x02) == 2) {
            byte[] TimeStampByte = new byte[] { resultValues[offset++], resultValues[offset++], resultValues[offset++],
                    resultValues[offset++] };
            sportData.setDate(bytesToDateString(TimeStampByte));
        }
        if ((byte) (FlagByte1 & 0x04) == 4) {
            byte[] examountTmp = new byte[] { resultValues[offset++], resultValues[offset++] };
            sportData.setExamount(parseSfloat(examountTmp));
        }
        if ((byte) (FlagByte1 & 0x08) == 8) {
            byte[] caloriesTmp = new byte[] { resultValues[offset++], resultValues[offset++], resultValues[offset++],
                    resultValues[offset++] };
            sportData.setCalories(bytesToFloatSfloat(caloriesTmp));
        }
        if ((byte) (FlagByte1 & 0x10) == 16) {
            byte[] exerciseTimeTmp = new byte[] { resultValues[offset++], resultValues[offset++] };
            sportData.setExerciseTime(bytesToUnsignedShort(exerciseTimeTmp));
        }
        if ((byte) (FlagByte1 & 0x20) == 32) {
            byte[] distanceTmp = new byte[] { resultValues[offset++], resultValues[offset++] };
            sportData.setDistance(bytesToUnsignedShort(distanceTmp));
        }
        if ((byte) (FlagByte1 & 0x40) == 64) {
            // The status byte packs the battery in bits 0 to 2, the sleep status in bits 3 and 4
            // and the intensity level in bits 5 to 7. Example: 0xA9 gives battery 1, sleep status
            // 1 and intensity 5.
            byte FlagByte2 = resultValues[offset++];
            sportData.setBattery(FlagByte2 & 0x07);
            sportData.setSleepStatus((FlagByte2 & 0x18) >>> 3);
            sportData.setIntensityLevel((FlagByte2 & 0xE0) >>> 5);
        }
        return sportData;
    }

    /**
     * Builds one StepInfo per clock hour, spanning :00:00.000 to :59:59.999, treating the counters
     * as running totals and reporting differences. Sorting empties the caller's list, and fewer
     * than two records give an empty result.
     */
    public static List buildStepInfoListWithDelta(List activityLogs) {
        if (activityLogs == null) {
            return null;
        }
        // 对列表进行排序
        activityLogs = sortPedometerDataList(activityLogs);
        emptyHook(activityLogs);
        List stepInfoList = new ArrayList();
        List pedometerDataListTemp = new ArrayList();
        double maxCal = 0;
        double minCal = 0;
        double maxDis = 0;
        double minDis = 0;
        int maxTotalSteps = 0;
        int minTotalSteps = 0;
        int maxWalkSteps = 0;
        int minWalkSteps = 0;
        int maxRunSteps = 0;
        int minRunSteps = 0;
        int maxExerTime = 0;
        int minExerTime = 0;
        // The *Temp variables hold the per-field maxima of the last hour closed by a change of
        // hour. They are updated only in that branch and serve as the baseline for a later hour
        // that holds a single record.
        int maxTotalStepsTemp = 0;
        int maxWalkStepsTemp = 0;
        int maxRunStepsTemp = 0;
        int durationTemp = 0;
        double maxCalTemp = 0;
        double maxDisTemp = 0;
        // Groups records the same way as buildStepInfoList, but per hour. Example: 10:04:59 with
        // 100 steps, 10:09:59 with 150 and 11:04:59 with 170. The 10:00 hour reports 150 - 100 =
        // 50 and stores 150 as the baseline. The 11:00 hour, holding one record, then reports 170
        // - 150 = 20.
        for (int i = 1; i < activityLogs.size(); i++) {
            boolean isWithinHour = isWithinHour((PedometerData) activityLogs.get(i - 1), (PedometerData) activityLogs.get(i));
            if (isWithinHour) {
                pedometerDataListTemp.add((PedometerData) activityLogs.get(i - 1));
                if (i == activityLogs.size() - 1) {
                    pedometerDataListTemp.add((PedometerData) activityLogs.get(i));
                    StepInfo stepInfo = new StepInfo();
                    stepInfo.setStartTime(floorToHourMillis((PedometerData) activityLogs.get(i)));
                    stepInfo.setEndTime(ceilToHourMillis((PedometerData) activityLogs.get(i)));
                    int steps = 0;
                    int walkStep = 0;
                    int runStep = 0;
                    int duration = 0;
                    double cal = 0;
                    double distance = 0;
                    // With several records, each field is its own maximum minus its own minimum,
                    // so the walk and run maxima may come from different records. Counts
                    // accumulated before the group's first record are not included.
                    if (pedometerDataListTemp.size() != 1) {
                        maxTotalSteps = maxTotalSteps(pedometerDataListTemp);
                        minTotalSteps = minTotalSteps(pedometerDataListTemp);
                        maxWalkSteps = maxWalkSteps(pedometerDataListTemp);
                        minWalkSteps = minWalkSteps(pedometerDataListTemp);
                        maxRunSteps = maxRunSteps(pedometerDataListTemp);
                        minRunSteps = minRunSteps(pedometerDataListTemp);
                        maxCal = maxCalories(pedometerDataListTemp);
                        minCal = minCalories(pedometerDataListTemp);
                        maxDis = maxDistance(pedometerDataListTemp);
                        minDis = minDistance(pedometerDataListTemp);
                        maxExerTime = maxExerciseTime(pedometerDataListTemp);
                        minExerTime = minExerciseTime(pedometerDataListTemp);
                        steps = maxTotalSteps - minTotalSteps;
                        walkStep = maxWalkSteps - minWalkSteps;
                        runStep = maxRunSteps - minRunSteps;
                        cal = maxCal - minCal;
                        distance = maxDis - minDis;
                        duration = maxExerTime - minExerTime;
                    } else if (pedometerDataListTemp.size() == 1) {
                        if (i == 1) {
                            walkStep = ((PedometerData) pedometerDataListTemp.get(0)).getWalkSteps();
                            runStep = ((PedometerData) pedometerDataListTemp.get(0)).getRunSteps();
                            steps = walkStep + runStep;
                            cal = ((PedometerData) pedometerDataListTemp.get(0)).getCalories();
                            distance = ((PedometerData) pedometerDataListTemp.get(0)).getDistance();
                            duration = ((PedometerData) pedometerDataListTemp.get(0)).getExerciseTime();
                        } else {
                            walkStep = ((PedometerData) pedometerDataListTemp.get(0)).getWalkSteps();
                            runStep = ((PedometerData) pedometerDataListTemp.get(0)).getRunSteps();
                            steps = walkStep + runStep;
                            steps -= maxTotalStepsTemp;
                            walkStep -= maxWalkStepsTemp;
                            runStep -= maxRunStepsTemp;
                            duration = ((PedometerData) pedometerDataListTemp.get(0)).getExerciseTime();
                            cal = ((PedometerData) pedometerDataListTemp.get(0)).getCalories();
                            distance = ((PedometerData) pedometerDataListTemp.get(0)).getDistance();
                            duration -= durationTemp;
                            cal = cal - maxCalTemp;
                            distance = distance - maxDisTemp;
                            if (steps < 0) {
                                steps = 0;
                                walkStep = 0;
                                runStep = 0;
                                duration = 0;
                                cal = 0;
                                distance = 0;
                            }
                        }
                    }
                    stepInfo.setSteps(steps);
                    stepInfo.setRunStep(runStep);
                    stepInfo.setWalkStep(walkStep);
                    stepInfo.setCalories(cal);
                    stepInfo.setDistance(distance);
                    stepInfo.setExerciseTime(duration);
                    // Device, battery and user come from the group's first record, not its latest.
                    stepInfo.setDeviceId(((PedometerData) pedometerDataListTemp.get(0)).getDeviceId());
                    stepInfo.setBattery(((PedometerData) pedometerDataListTemp.get(0)).getBattery());
                    stepInfo.setUserNo(((PedometerData) pedometerDataListTemp.get(0)).getUserNo());
                    stepInfoList.add(stepInfo);
                }
            } else {
                pedometerDataListTemp.add((PedometerData) activityLogs.get(i - 1));

                StepInfo stepInfo = null;
                stepInfo = new StepInfo();
                stepInfo.setStartTime(floorToHourMillis((PedometerData) activityLogs.get(i - 1)));
                stepInfo.setEndTime(ceilToHourMillis((PedometerData) activityLogs.get(i - 1)));
                int steps = 0;
                int walkStep = 0;
                int runStep = 0;
                int duration = 0;
                double cal = 0;
                double distance = 0;
                if (pedometerDataListTemp.size() != 1) {
                    maxTotalSteps = maxTotalSteps(pedometerDataListTemp);// 最大值
                    minTotalSteps = minTotalSteps(pedometerDataListTemp);
                    maxWalkSteps = maxWalkSteps(pedometerDataListTemp);
                    minWalkSteps = minWalkSteps(pedometerDataListTemp);
                    maxRunSteps = maxRunSteps(pedometerDataListTemp);
                    minRunSteps = minRunSteps(pedometerDataListTemp);
                    maxExerTime = maxExerciseTime(pedometerDataListTemp);
                    minExerTime = minExerciseTime(pedometerDataListTemp);
                    maxCal = maxCalories(pedometerDataListTemp);
                    minCal = minCalories(pedometerDataListTemp);
                    maxDis = maxDistance(pedometerDataListTemp);
                    minDis = minDistance(pedometerDataListTemp);

                    steps = maxTotalSteps - minTotalSteps;
                    walkStep = maxWalkSteps - minWalkSteps;
                    runStep = maxRunSteps - minRunSteps;
                    cal = maxCal - minCal;
                    distance = maxDis - minDis;
                    duration = maxExerTime - minExerTime;
                } else if (pedometerDataListTemp.size() == 1) {
                    if (i == 1) {
                        steps = ((PedometerData) pedometerDataListTemp.get(0)).getWalkSteps()
                                + ((PedometerData) pedometerDataListTemp.get(0)).getRunSteps();
                        walkStep = ((PedometerData) pedometerDataListTemp.get(0)).getWalkSteps();
                        runStep = ((PedometerData) pedometerDataListTemp.get(0)).getRunSteps();
                        duration = ((PedometerData) pedometerDataListTemp.get(0)).getExerciseTime();
                        distance = ((PedometerData) pedometerDataListTemp.get(0)).getDistance();
                        cal = ((PedometerData) pedometerDataListTemp.get(0)).getCalories();
                    } else {
                        walkStep = ((PedometerData) pedometerDataListTemp.get(0)).getWalkSteps();
                        runStep = ((PedometerData) pedometerDataListTemp.get(0)).getRunSteps();
                        steps = walkStep + runStep;
                        steps -= maxTotalStepsTemp;
                        walkStep -= maxWalkStepsTemp;
                        runStep -= maxRunStepsTemp;
                        duration = ((PedometerData) pedometerDataListTemp.get(0)).getExerciseTime();
                        cal = ((PedometerData) pedometerDataListTemp.get(0)).getCalories();
                        distance = ((PedometerData) pedometerDataListTemp.get(0)).getDistance();
                        duration -= durationTemp;
                        cal = cal - maxCalTemp;
                        distance = distance - maxDisTemp;
                        if (steps < 0) {
                            steps = 0;
                            walkStep = 0;
                            runStep = 0;
                            duration = 0;
                            cal = 0;
                            distance = 0;
                        }
                    }
                }
                stepInfo.setSteps(steps);
                stepInfo.setRunStep(runStep);
                stepInfo.setWalkStep(walkStep);
                stepInfo.setCalories(cal);
                stepInfo.setDistance(distance);
                stepInfo.setExerciseTime(duration);
                stepInfo.setDeviceId(((PedometerData) pedometerDataListTemp.get(0)).getDeviceId());
                stepInfo.setBattery(((PedometerData) pedometerDataListTemp.get(0)).getBattery());
                stepInfo.setUserNo(((PedometerData) pedometerDataListTemp.get(0)).getUserNo());
                stepInfoList.add(stepInfo);
                // 保留本段的最大值，作为下一段增量计算的基准
                maxTotalStepsTemp = maxTotalSteps(pedometerDataListTemp);
                maxWalkStepsTemp = maxWalkSteps(pedometerDataListTemp);
                maxRunStepsTemp = maxRunSteps(pedometerDataListTemp);
                maxCalTemp = maxCalories(pedometerDataListTemp);
                maxDisTemp = maxDistance(pedometerDataListTemp);
                durationTemp = maxExerciseTime(pedometerDataListTemp);
                // The closed group is discarded only after its maxima were stored as the baseline
                // above.
                pedometerDataListTemp = new ArrayList();
                // When the hour changes at the last pair, the final record forms a single-record
                // hour. It is measured against the baseline just stored, or reported raw when i is
                // 1, which happens only for a two-record list.
                if (i == activityLogs.size() - 1) {
                    pedometerDataListTemp.add((PedometerData) activityLogs.get(i));
                    stepInfo = new StepInfo();
                    stepInfo.setStartTime(floorToHourMillis((PedometerData) activityLogs.get(i)));
                    stepInfo.setEndTime(ceilToHourMillis((PedometerData) activityLogs.get(i)));
                    steps = 0;
                    walkStep = 0;
                    runStep = 0;
                    cal = 0;
                    distance = 0;
                    duration = 0;
                    if (pedometerDataListTemp.size() != 1) {
                        maxTotalSteps = maxTotalSteps(pedometerDataListTemp);// 最大值
                        minTotalSteps = minTotalSteps(pedometerDataListTemp);
                        maxWalkSteps = maxWalkSteps(pedometerDataListTemp);
                        minWalkSteps = minWalkSteps(pedometerDataListTemp);
                        maxRunSteps = maxRunSteps(pedometerDataListTemp);
                        minRunSteps = minRunSteps(pedometerDataListTemp);
                        maxCal = maxCalories(pedometerDataListTemp);
                        minCal = minCalories(pedometerDataListTemp);
                        maxDis = maxDistance(pedometerDataListTemp);
                        minDis = minDistance(pedometerDataListTemp);
                        maxExerTime = maxExerciseTime(pedometerDataListTemp);
                        minExerTime = minExerciseTime(pedometerDataListTemp);
                        steps = maxTotalSteps - minTotalSteps;
                        walkStep = maxWalkSteps - minWalkSteps;
                        runStep = maxRunSteps - minRunSteps;
                        cal = maxCal - minCal;
                        distance = maxDis - minDis;
                        duration = maxExerTime - minExerTime;
                    } else if (pedometerDataListTemp.size() == 1) {
                        if (i == 1) {
                            steps = ((PedometerData) pedometerDataListTemp.get(0)).getWalkSteps()
                                    + ((PedometerData) pedometerDataListTemp.get(0)).getRunSteps();
                            walkStep = ((PedometerData) pedometerDataListTemp.get(0)).getWalkSteps();
                            runStep = ((PedometerData) pedometerDataListTemp.get(0)).getRunSteps();
                            duration = ((PedometerData) pedometerDataListTemp.get(0)).getExerciseTime();
                            cal = ((PedometerData) pedometerDataListTemp.get(0)).getCalories();
                            distance = ((PedometerData) pedometerDataListTemp.get(0)).getDistance();
                        } else {
                            walkStep = ((PedometerData) pedometerDataListTemp.get(0)).getWalkSteps();
                            runStep = ((PedometerData) pedometerDataListTemp.get(0)).getRunSteps();
                            steps = walkStep + runStep;
                            steps -= maxTotalStepsTemp;
                            walkStep -= maxWalkStepsTemp;
                            runStep -= maxRunStepsTemp;
                            duration = ((PedometerData) pedometerDataListTemp.get(0)).getExerciseTime();
                            cal = ((PedometerData) pedometerDataListTemp.get(0)).getCalories();
                            distance = ((PedometerData) pedometerDataListTemp.get(0)).getDistance();
                            duration -= durationTemp;
                            cal = cal - maxCalTemp;
                            distance = distance - maxDisTemp;
                            if (steps < 0) {
                                steps = 0;
                                walkStep = 0;
                                runStep = 0;
                                duration = 0;
                                cal = 0;
                                distance = 0;
                            }
                        }
                    }
                    stepInfo.setSteps(steps);
                    stepInfo.setRunStep(runStep);
                    stepInfo.setWalkStep(walkStep);
                    stepInfo.setCalories(cal);
                    stepInfo.setDistance(distance);
                    stepInfo.setExerciseTime(duration);
                    stepInfo.setDeviceId(((PedometerData) pedometerDataListTemp.get(0)).getDeviceId());
                    stepInfo.setBattery(((PedometerData) pedometerDataListTemp.get(0)).getBattery());
                    stepInfo.setUserNo(((PedometerData) pedometerDataListTemp.get(0)).getUserNo());
                    stepInfoList.add(stepInfo);
                }
            }
        }
        return stepInfoList;
    }

    /**
     * 判断时间是否处于时间片末尾（分钟个位为4或9且秒为59）
     */
    public static boolean isSlotBoundary(String date) {
        // True only at the last second of a 5-minute slot: 10:14:59 and 10:19:59 qualify, while
        // 10:15:00 and 10:14:58 do not. Filtering on this places the kept records on a 5-minute
        // grid, which the gap arithmetic of both fillers assumes.
        Date dateTime = parseDateTime(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateTime);
        int minute = calendar.get(calendar.MINUTE);
        int second = calendar.get(calendar.SECOND);
        if ((minute % 10 == 4 || minute % 10 == 9) && second == 59) {
            return true;
        }
        return false;
    }

    /**
     * Encodes into the 16-bit SFLOAT layout that parseSfloat reads: a 4-bit exponent in the top
     * nibble and a 12-bit two's-complement mantissa. The decimal digits from Float.toString become
     * the mantissa, and trailing zeros move into the exponent. A mantissa outside -2048..2047 or
     * an exponent outside -8..7 returns {1, 0}, which parseSfloat reads as 1.
     */
    public static byte[] floatToSfloatBytes(float num) {
        byte[] byteNum = new byte[2];
        String str = Float.toString(num);
        // Removing the point and reparsing drops leading zeros, so "0.5" becomes "05" and then
        // "5".
        String newstr = Integer.toString(Integer.parseInt(str.replace(".", "")));
        int i = 0;
        // Example: 100.0 gives "1000"; three zeros are stripped (i = 3), leaving 1, and the
        // exponent is -1 + 3 = 2, encoded as 0x2001 and returned as {0x01, 0x20}. At least one
        // digit always remains, so 0.0 keeps "0".
        while (newstr.endsWith("0")) {
            if (newstr.length() > 1) {
                newstr = newstr.substring(0, newstr.length() - 1);
                i++;
            } else {
                break;
            }
        }
        int integer = Integer.parseInt(newstr);
        System.out.println("tmp=*" + integer);
        byte m = 0;
        if (integer <= 2047 && integer >= -2048) {
            int decimalLength = str.length() - 1 - str.indexOf(".");
            int decimalPart = -decimalLength + i;
            if (decimalPart > 7 || decimalPart < -8) {
                byteNum[0] = 1;
                return byteNum;
            }
            // Negative exponents become their 4-bit two's-complement nibble (-1 becomes 15 and -8
            // becomes 8); exponents 0 to 7 pass through unchanged.
            switch (decimalPart) {
                case -1:
                    decimalPart = 15; // 1111
                    break;
                case -2:
                    decimalPart = 14; // 1110
                    break;
                case -3:
                    decimalPart = 13; // 1101
                    break;
                case -4:
                    decimalPart = 12; // 1100
                    break;
                case -5:
                    decimalPart = 11; // 1011
                    break;
                case -6:
                    decimalPart = 10; // 1010
                    System.out.println("highFourBit=" + Integer.toBinaryString(decimalPart));
                    break;
                case -7:
                    decimalPart = 9; // 1001
                    break;
                case -8:
                    decimalPart = 8; // 1000
                    break;
            }
            int MV;
            // A negative mantissa is stored as 12-bit two's complement: -5 gives MV 0x7FB plus the
            // sign in bit 11, i.e. 0xFFB.
            if (integer < 0) {
                m = 1;
                MV = ~(-integer - 1) & 0x7FF;
            } else {
                MV = integer;
            }
            // Example: 12.3f gives mantissa 123 and exponent nibble 15, so 0xF07B, returned
            // little-endian as {0x7B, (byte) 0xF0}.
            integer = (decimalPart << 12) + (m << 11) + (MV);
            return intToBytes2(integer);
        }
        byteNum[0] = 1;
        return byteNum;
    }

    /**
     * 单条数据中卡路里最大值
     */
    public static double maxCalories(List heartRateLogList) {
        // Returns 0 for null, while an empty list throws IndexOutOfBoundsException at get(0). The
        // result is seeded with the first record and then compared against every record. The other
        // min and max helpers below follow the same rules.
        if (heartRateLogList == null) {
            return 0;
        }
        double max = 0;
        double maxTemp = (double) ((PedometerData) heartRateLogList.get(0)).getCalories();
        max = maxTemp;
        for (int i = 0; i < heartRateLogList.size(); i++) {
            maxTemp = (double) ((PedometerData) heartRateLogList.get(i)).getCalories();
            if (maxTemp > max) {
                max = maxTemp;
            }
        }
        return max;
    }

    /**
     * 数据中时间戳转为00:00:00
     */
    public static long floorToDayMillis(PedometerData pedometerData1) {
        // Each time field is set to its Calendar minimum in the default time zone, so 10:14:59
        // becomes 00:00:00.000 of the same day.
        long ms = parseTimeMillis(pedometerData1.getDate());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ms);
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getMinimum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getMinimum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getMinimum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getMinimum(Calendar.MILLISECOND));
        return calendar.getTimeInMillis();
    }

    /**
     * Decodes a height payload. Bytes 1 to 4 hold the height as a 24-bit mantissa with an
     * exponent, multiplied by 100 before it is stored, so 1.75 becomes 175.0. Optional fields
     * follow from byte 5 in flag-bit order.
     */
    static public HeightData parseHeightData(byte[] resultValues) {
        HeightData heightData = new HeightData();
        byte FlagByte1 = resultValues[0];
        switch (FlagByte1 & 0x01) {
            case 0x00:
                heightData.setUnit("metre");
                break;
            case 0x01:
                heightData.setUnit("inch");
                break;
        }
        byte[] heightTmp = new byte[] { resultValues[1], resultValues[2], resultValues[3], resultValues[4] };
        heightData.setHeight(100 * bytesToFloatSfloat(heightTmp));
        int offset = 5;
        if ((byte) (FlagByte1 & 0x02) == 2) {
            heightTmp[0] = resultValues[offset++];
            heightTmp[1] = resultValues[offset++];
            heightTmp[2] = resultValues[offset++];
            heightTmp[3] = resultValues[offset++];
            heightData.setDate(bytesToDateString(heightTmp));
        }
        if ((byte) (FlagByte1 & 0x04) == 4) {
            heightData.setUserNo(unsignedByteToShort(resultValues[offset++]));
        }
        if ((byte) (FlagByte1 & 0x08) == 8) {
            /**
             * height status
             */
            byte heightStatus = resultValues[offset++];
            // Only status bytes 0 and 1 are stored; any other value leaves heightStatus unchanged.
            switch (heightStatus) {
                case 0:
                    heightData.heightStatus = 0;
                    break;
                case 1:
                    heightData.heightStatus = 1;
                    break;
            }
        }
        if ((byte) (FlagByte1 & 0x10) == 16) {
            heightData.setBattery(unsignedByteToShort(resultValues[offset++]));
        }
        return heightData;
    }

    /**
     * Adds 300000 ms and formats in the default zone, so 10:04:59 becomes 10:09:59 and the date
     * rolls over past midnight. Unparseable input throws NullPointerException.
     */
    public static String addFiveMinutes(String date) {
        String result = "";
        long newTime = parseDateTime(date).getTime() + 1000 * 60 * 5;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        result = sdf.format(new Date(newTime));
        return result;
    }

    /**
     * 单条数据中卡路里最小值
     */
    public static double minCalories(List heartRateLogList) {
        if (heartRateLogList == null) {
            return 0;
        }
        // Same null and empty rules as maxCalories; the minimum is taken over all records.
        double min = (double) ((PedometerData) heartRateLogList.get(0)).getCalories();
        double minTemp = min;
        for (int i = 0; i < heartRateLogList.size(); i++) {
            minTemp = (double) ((PedometerData) heartRateLogList.get(i)).getCalories();
            if (minTemp < min) {
                min = minTemp;
            }
        }
        return min;
    }

    /**
     * 数据中时间戳转为23:59:59
     */
    public static long ceilToDayMillis(PedometerData pedometerData1) {
        // Each field is set to its Calendar maximum in the default zone, so the result carries
        // millisecond 999 as well.
        long ms = parseTimeMillis(pedometerData1.getDate());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ms);
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getMaximum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getMaximum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getMaximum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getMaximum(Calendar.MILLISECOND));
        return calendar.getTimeInMillis();
    }

    /**
     * Decodes a glucose payload. Byte 0 holds the flags, bytes 1 and 2 a little-endian sequence
     * number, and bytes 3 to 9 the base time (2-byte year, then month, day, hour, minute and
     * second). Optional fields follow from byte 10 in flag-bit order.
     */
    static public GlucoseData parseGlucoseData(byte[] resultVals){
        GlucoseData glucoseData = new GlucoseData();
        int offset = 0;

        byte FlagByte = resultVals[offset++];
        glucoseData.setSequenceNumber(bytesToUnsignedShort(new byte[]{resultVals[offset++], resultVals[offset++]}));
        // Only three specific sequence-number values set a data-type label; any other value leaves
        // it unset.
        if(glucoseData.getSequenceNumber() == 0x41){
            glucoseData.setDataType("血糖");
        }
        if(glucoseData.getSequenceNumber() == 0x51){
            glucoseData.setDataType("尿酸");
        }
        if(glucoseData.getSequenceNumber() == 0x61){
            glucoseData.setDataType("总胆固醇");
        }

        glucoseData.baseTime.setYear(bytesToUnsignedShort(new byte[]{resultVals[offset++], resultVals[offset++]}));
        glucoseData.baseTime.setMonth(unsignedByteToShort(resultVals[offset++]));
        glucoseData.baseTime.setDay(unsignedByteToShort(resultVals[offset++]));
        glucoseData.baseTime.setHours(unsignedByteToShort(resultVals[offset++]));
        glucoseData.baseTime.setMinutes(unsignedByteToShort(resultVals[offset++]));
        glucoseData.baseTime.setSeconds(unsignedByteToShort(resultVals[offset++]));

        if ((byte) (FlagByte & 0x01) == 1){
            // The unsigned 16-bit value is narrowed to short, so 0xFFFF becomes -1.
            glucoseData.setTimeOffset((short)bytesToUnsignedShort(new byte[]{resultVals[offset++], resultVals[offset++]}));
        }

        if ((byte) (FlagByte & 0x02) == 2){
            glucoseData.setConcentration(parseSfloat(new byte[]{resultVals[offset++], resultVals[offset++]}));
            // One byte holds the type in its low nibble and the sample location in its high
            // nibble. offset has already moved past it, so the location below is re-read from
            // offset - 1. Codes not listed leave the type or location unset.
            byte Type_SampleLocation = (byte) (resultVals[offset++] & 0x0F);

            glucoseData.setTypeByte(Type_SampleLocation);

            switch (Type_SampleLocation){
                case 0x01:
                    glucoseData.setType("Capillary Whole Blood");
                    break;
                case 0x02:
                    glucoseData.setType("Capillary Plasma");
                    break;
                case 0x03:
                    glucoseData.setType("Venous Whole blood");
                    break;
                case 0x04:
                    glucoseData.setType("Venous Plasma");
                    break;
                case 0x05:
                    glucoseData.setType("Arterial Whole blood");
                    break;
                case 0x06:
                    glucoseData.setType("Arterial Plasma");
                    break;
                case 0x07:
                    glucoseData.setType("Undetermined Whole blood");
                    break;
                case 0x08:
                    glucoseData.setType("Undetermined Plasma");
                    break;
                case 0x09:
                    glucoseData.setType("Interstitial Fluid");
                    break;
                case 0x0A:
                    glucoseData.setType("Control Solution");
                    break;

            }
            // 同一字节的高4位为采样位置
            Type_SampleLocation = (byte) ((resultVals[offset - 1] & 0xF0) >>> 4);
            glucoseData.setSampleLocationByte(Type_SampleLocation);
            switch (Type_SampleLocation){
                case 0x01:
                    glucoseData.setSampleLocation("Finger");
                    break;
                case 0x02:
                    glucoseData.setSampleLocation("Alternate Site Test");
                    break;
                case 0x03:
                    glucoseData.setSampleLocation("Earlobe");
                    break;
                case 0x04:
                    glucoseData.setSampleLocation("Control solution");
                    break;
                case 0x0F:
                    glucoseData.setSampleLocation("Sample Location value not available");
                    break;
            }
        }

        /**
         * Glucose Concentration, Unit is Kilogram per liter
         */
        if ((byte) (FlagByte & 0x04) == 0x00){
            glucoseData.setUnit("kg/L");
        }

        /**
         * Glucose Concentration, Unit is mol/L
         */
        if ((byte) (FlagByte & 0x04) == 4){
            glucoseData.setUnit("mol/L");
        }

        if ((byte) (FlagByte & 0x08) == 8){
            // 状态位
            byte GatewayId1[] = new byte[2];
            GatewayId1[0] = resultVals[offset++];
            GatewayId1[1] = resultVals[offset++];
            // Each of bits 0 to 11 sets one boolean, and bits 12 to 15 are ignored. Example:
            // 0x0005 marks low battery and insufficient sample and clears the rest.
            int SENSOR_STATUS_ANNUNCIATION = bytesToUnsignedShort(GatewayId1);
            //判断bit0
            if ((SENSOR_STATUS_ANNUNCIATION & 0x0001) == 1){
                glucoseData.setDEVICE_BATTERY_LOW_AT_TIME_OF_MEASUREMENT(true);
            }else{
                glucoseData.setDEVICE_BATTERY_LOW_AT_TIME_OF_MEASUREMENT(false);
            }
            //判断bit1
            if ((SENSOR_STATUS_ANNUNCIATION & 0x0002) == 2){
                glucoseData.setSENSOR_MALFUNCTION_OR_FAULTING_AT_TIME_OF_MEASUREMENT(true);
            }else{
                glucoseData.setSENSOR_MALFUNCTION_OR_FAULTING_AT_TIME_OF_MEASUREMENT(false);
            }

            //判断bit2
            if ((SENSOR_STATUS_ANNUNCIATION & 0x0004) == 4){
                glucoseData.setSAMPLE_SIZE_FOR_BLOOD_OR_CONTROL_SOLUTION_INSUFFICIENT_AT_TIME_OF_MEASUREMENT(true);
            }else{
                glucoseData.setSAMPLE_SIZE_FOR_BLOOD_OR_CONTROL_SOLUTION_INSUFFICIENT_AT_TIME_OF_MEASUREMENT(false);
            }

            //判断bit3
            if ((SENSOR_STATUS_ANNUNCIATION & 0x0008) == 8){
                glucoseData.setSTRIP_INSERTION_ERROR(true);
            }else{
                glucoseData.setSTRIP_INSERTION_ERROR(false);
            }

            //判断bit4
            if ((SENSOR_STATUS_ANNUNCIATION & 0x0010) == 16){
                glucoseData.setSTRIP_TYPE_INCORRECT_FOR_DEVICE(true);
            }else{
                glucoseData.setSTRIP_TYPE_INCORRECT_FOR_DEVICE(false);
            }

            //判断bit5
            if ((SENSOR_STATUS_ANNUNCIATION & 0x0020) == 32){
                glucoseData.setSENSOR_RESULT_HIGHER_THAN_THE_DEVICE_CAN_PROCESS(true);
            }else{
                glucoseData.setSENSOR_RESULT_HIGHER_THAN_THE_DEVICE_CAN_PROCESS(false);
            }

            //判断bit6
            if ((SENSOR_STATUS_ANNUNCIATION & 0x0040) == 64){
                glucoseData.setSENSOR_RESULT_LOWER_THAN_THE_DEVICE_CAN_PROCESS(true);
            }else{
                glucoseData.setSENSOR_RESULT_LOWER_THAN_THE_DEVICE_CAN_PROCESS(false);
            }

            //判断bit7
            if ((SENSOR_STATUS_ANNUNCIATION & 0x0080) == 128){
                glucoseData.setSENSOR_TEMPERATURE_TOO_HIGH_FOR_VALID_TEST_OR_RESULT_AT_TIME_OF_MEASUREMENT(true);
            }else{
                glucoseData.setSENSOR_TEMPERATURE_TOO_HIGH_FOR_VALID_TEST_OR_RESULT_AT_TIME_OF_MEASUREMENT(false);
            }

            //判断bit8
            if ((SENSOR_STATUS_ANNUNCIATION & 0x0100) == 256){
                glucoseData.setSENSOR_TEMPERATURE_TOO_LOW_FOR_VALID_TEST_OR_RESULT_AT_TIME_OF_MEASUREMENT(true);
            }else{
                glucoseData.setSENSOR_TEMPERATURE_TOO_LOW_FOR_VALID_TEST_OR_RESULT_AT_TIME_OF_MEASUREMENT(false);
            }

            //判断bit9
            if ((SENSOR_STATUS_ANNUNCIATION & 0x0200) == 512){
                glucoseData.setSENSOR_READ_INTERRUPTED_BECAUSE_STRIP_WAS_PULLED_TOO_SOON_AT_TIME_OF_MEASUREMENT(true);
            }else{
                glucoseData.setSENSOR_READ_INTERRUPTED_BECAUSE_STRIP_WAS_PULLED_TOO_SOON_AT_TIME_OF_MEASUREMENT(false);
            }

            //判断bit10
            if ((SENSOR_STATUS_ANNUNCIATION & 0x0400) == 1024){
                glucoseData.setGENERAL_DEVICE_FAULT_HAS_OCCURRED_IN_THE_SENSOR(true);
            }else{
                glucoseData.setGENERAL_DEVICE_FAULT_HAS_OCCURRED_IN_THE_SENSOR(false);
            }
            //判断bit11
            if ((SENSOR_STATUS_ANNUNCIATION & 0x0800) == 2048){
                glucoseData.setTIME_FAULT_HAS_OCCURRED_IN_THE_SENSOR_AND_TIME_MAY_BE_INACCURATE(true);
            }else{
                glucoseData.setTIME_FAULT_HAS_OCCURRED_IN_THE_SENSOR_AND_TIME_MAY_BE_INACCURATE(false);
            }
        }
        /**
         * Context Information Follows
         */
        if ((byte) (FlagByte & 0x10) == 16){
            // Bit 4 only records that context information follows; that information is not decoded
            // here.
            glucoseData.setContextInformationFollows(true);
        }else{
            glucoseData.setContextInformationFollows(false);
        }
        return glucoseData;
    }

    /**
     * String 字符串截取
     */
    public static String truncateTo12Chars(String str){
        // Keeps at most the first 12 characters; a null argument throws NullPointerException.
        if (str.length() > 12){
            str = str.substring(0, 12);
        }
        return str;
    }

    /**
     * 单条数据中行走最大步数
     */
    public static int maxWalkSteps(List pedometerDataList) {
        // Same null and empty rules as maxCalories, applied to walk steps.
        if (pedometerDataList == null) {
            return 0;
        }
        int max = 0;
        int maxTemp = ((PedometerData) pedometerDataList.get(0)).getWalkSteps();
        max = maxTemp;
        for (int i = 0; i < pedometerDataList.size(); i++) {
            maxTemp = ((PedometerData) pedometerDataList.get(i)).getWalkSteps();
            if (maxTemp > max) {
                max = maxTemp;
            }
        }
        return max;
    }

    public static String formatPaddedNumbers(String sn){
        // Requires at least 12 characters. The first 12 are split into two 6-digit hex halves, and
        // each half is converted to decimal and left-padded with zeros to 8 digits. Six hex digits
        // top out at 16777215, so each half is exactly 8 digits and the result 16. Example:
        // "00000A00000F" gives "0000001000000015".
        String tr1 = sn.substring(0,6);
        String tr2 = sn.substring(6,12);

        long ld1 = hexStringToLong(tr1);
        long ld2 = hexStringToLong(tr2);

        StringBuilder tr3 = new StringBuilder(Long.toString(ld1));
        StringBuilder tr4 = new StringBuilder(Long.toString(ld2));

        int num = 8 - tr3.length();
        for (int i = 0; i < num; i++) {
            tr3 = tr3.insert(0, "0");
        }

        int num1 = 8 - tr4.length();
        for (int i = 0; i < num1; i++) {
            tr4 = tr4.insert(0, "0");
        }
        return tr3.append(tr4).toString();
    }

    public static long hexStringToLong(String hex) {
        // After lowercasing, any character other than 0-9 and a-f counts as 0. The value
        // accumulates in an int, so only the last 8 digits survive, and an 8-digit value with the
        // top bit set comes back negative. Example: "0a1f" gives 2591.
        hex = hex.toLowerCase();
        char[] cs = hex.toCharArray();
        short[] num = new short[cs.length];
        int value = 0;
        // 将十六进制转为十进制
        for (int i = 0; i < hex.length(); i++) {
            value <<= 4;
            num[i] = 0;
            if (cs[i] >= '0' && cs[i] <= '9'){
                num[i] = (short) (cs[i] - '0');
            }
            if (cs[i] >= 'a' && cs[i] <= 'f'){
                num[i] = (short) (cs[i] - 'a' + 10);
            }
            value |= num[i];
        }
        return value;
    }

    /**
     * Decodes a 4-byte little-endian count of seconds after a fixed reference instant and formats
     * it as "yyyy-MM-dd HH:mm:ss" in Asia/Shanghai. The top byte is sign-extended, so a count with
     * its high bit set lands before the reference.
     */
    public static String bytesToDateString(byte[] src) {
        TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
        String dateStr = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(tz);
        Date referenceDate = null;
        try {
            referenceDate = format.parse("2010-01-01 00:00:00");
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        long diffValue = bytesToLongLE(src);
        Calendar calendar = Calendar.getInstance(tz);
        calendar.setTimeInMillis(referenceDate.getTime() + diffValue * 1000);
        dateStr = format.format(calendar.getTime());
        return dateStr;
    }

    /**
     * 单条数据中行走最小步数
     */
    public static int minWalkSteps(List pedometerDataList) {
        if (pedometerDataList == null) {
            return 0;
        }
        int min = 0;
        // Same null and empty rules as maxCalories, applied to walk steps.
        int minTemp = ((PedometerData) pedometerDataList.get(0)).getWalkSteps();
        min = minTemp;
        for (int i = 0; i < pedometerDataList.size(); i++) {
            minTemp = ((PedometerData) pedometerDataList.get(i)).getWalkSteps();
            if (minTemp < min) {
                min = minTemp;
            }
        }
        return min;
    }

    /**
     * Little-endian unsigned 16-bit: {0x34, 0x12} gives 4660, and results range from 0 to 65535.
     */
    public static int bytesToUnsignedShort(byte[] src) {
        int value = 0;
        value |= ((int) src[0] & 0x000000FF);
        value |= 0x0000FF00 & (((int) src[1]) << 8);
        return value;
    }

    /**
     * 单条数据中跑最大步数
     */
    public static int maxRunSteps(List pedometerDataList) {
        if (pedometerDataList == null) {
            return 0;
        }
        int max = 0;
        // Same null and empty rules as maxCalories, applied to run steps.
        int maxTemp = ((PedometerData) pedometerDataList.get(0)).getRunSteps();
        max = maxTemp;
        for (int i = 0; i < pedometerDataList.size(); i++) {
            maxTemp = ((PedometerData) pedometerDataList.get(i)).getRunSteps();
            if (maxTemp > max) {
                max = maxTemp;
            }
        }
        return max;
    }

    /**
     * Little-endian unsigned 24-bit: {0x10, 0x27, 0x00} gives 10000, and results range from 0 to
     * 16777215.
     */
    public static int bytesToUnsigned24(byte[] src) {
        int value = 0;
        value |= ((int) src[0] & 0x000000FF) << 0; // 最右边位最低位
        value |= 0x0000FF00 & (((int) src[1]) << 8);
        value |= 0x00FF0000 & (((int) src[2]) << 16);
        return value;
    }

    /**
     * 单条数据中跑最小步数
     */
    public static int minRunSteps(List pedometerDataList) {
        if (pedometerDataList == null) {
            return 0;
        }
        int min = 0;
        // Same null and empty rules as maxCalories, applied to run steps.
        int minTemp = ((PedometerData) pedometerDataList.get(0)).getRunSteps();
        min = minTemp;
        for (int i = 0; i < pedometerDataList.size(); i++) {
            minTemp = ((PedometerData) pedometerDataList.get(i)).getRunSteps();
            if (minTemp < min) {
                min = minTemp;
            }
        }
        return min;
    }

    /**
     * Only the top byte keeps its sign: {0x00, 0x00, 0x00, (byte) 0xFF} gives -16777216, while the
     * same bytes with 0x7F on top give 2130706432. Results therefore span the int range.
     */
    public static long bytesToLongLE(byte[] src) {
        long value = 0;

        value |= 0x000000FFL & (((long) src[0]));
        value |= 0x0000FF00L & (((long) src[1]) << 8);
        value |= 0x00FF0000L & (((long) src[2]) << 16);
        // 最高字节保留符号扩展
        value |= ~0x00FFFFFFL & (((long) src[3]) << 24);
        return value;
    }

    /**
     * 单条数据中距离最大值
     */
    public static double maxDistance(List heartRateLogList) {
        if (heartRateLogList == null) {
            return 0;
        }
        double max = 0;
        // Same null and empty rules as maxCalories, applied to distance.
        double maxTemp = ((PedometerData) heartRateLogList.get(0)).getDistance();
        max = maxTemp;
        for (int i = 0; i < heartRateLogList.size(); i++) {
            maxTemp = ((PedometerData) heartRateLogList.get(i)).getDistance();
            if (maxTemp > max) {
                max = maxTemp;
            }
        }
        return max;
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the catch is not expected to run.
     * Malformed sequences become replacement characters rather than errors.
     */
    public static String bytesToUtf8String(byte[] src) {
        String result = null;
        try {
            result = new String(src, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 单条数据中距离最小值
     */
    public static double minDistance(List heartRateLogList) {
        if (heartRateLogList == null) {
            return 0;
        }
        double min = 0;
        // Same null and empty rules as maxCalories, applied to distance.
        double minTemp = ((PedometerData) heartRateLogList.get(0)).getDistance();
        min = minTemp;
        for (int i = 0; i < heartRateLogList.size(); i++) {
            minTemp = ((PedometerData) heartRateLogList.get(i)).getDistance();
            if (minTemp < min) {
                min = minTemp;
            }
        }
        return min;
    }

    /**
     * Reads bytes 0 to 2 as an unsigned 24-bit little-endian mantissa and byte 3 as a signed power
     * of ten. Example: {0x10, 0x27, 0x00, (byte) 0xFE} gives 10000 × 10^-2 = 100.0. Passing 0 as
     * the fourth byte keeps the mantissa non-negative.
     */
    public static float bytesToFloatSfloat(byte[] src) {
        float result = 0;
        long mantissa = 0;
        int exponentTmp = 0;
        exponentTmp = src[3];
        mantissa = bytesToLongLE(new byte[] { src[0], src[1], src[2], 0 });
        result = (float) (mantissa * Math.pow(10, exponentTmp));
        return result;
    }

    /**
     * Decodes a 2-byte little-endian SFLOAT, whose top nibble is a two's-complement decimal
     * exponent and whose low 12 bits are a two's-complement mantissa; the result is mantissa ×
     * 10^exponent. Example: {0x7B, (byte) 0xF0} forms 0xF07B, exponent -1 and mantissa 123, so
     * 12.3. Each call also prints several debug lines to standard output.
     */
    static public float parseSfloat(byte[] resultVlaues) {

        float result = 0;
        System.out.println("高8！" + toBinaryString8(resultVlaues[1]));
        System.out.println("低8！" + toBinaryString8(resultVlaues[0]));
        int num = 0;
        num |= 0x0000FF00 & (((int) resultVlaues[1]) << 8);
        num |= 0x000000FF & (resultVlaues[0]);
        System.out.println(Integer.toBinaryString(num));
        int first = (num & 0x8000) >>> 15;
        int exponentValue = (num & 0xF000) >>> 12;
        int second1 = (num & 0x7000) >>> 12;
        int twelfthBit = (num & 0x0800) >>> 11;
        System.out.println("twelfthBit:" + twelfthBit);
        int second = (num & 0x0fff);
        int mantissa = num & 0x07FF;
        System.out.println("dishiyiwei:" + Integer.toBinaryString(mantissa));
        // With the sign bit set, subtracting 1 and inverting gives the magnitude: nibble 0xF
        // becomes 14, and ~14 & 0xF is 1, so -1; nibble 0x8 gives -8.
        if (first == 1) {
            // 4 位指数为负数，按补码求值
            exponentValue -= 1;
            exponentValue = -(~exponentValue & 0x0F);
            System.out.println("zhishu:" + exponentValue);
        } else if (first == 0) {
            System.out.println("zhishu:" + 0);
        } else {
            exponentValue = 0;
        }

        // A set bit 11 makes the mantissa negative: low 12 bits 0xFFB give ~0x7FB & 0x7FF = 4, so
        // -(4 + 1) = -5. When bit 11 is clear, the low 12 bits equal the low 11 bits, so second is
        // the plain mantissa.
        if (twelfthBit == 1) {
            System.out.println("value:" + 0);
            System.out.println("value$:" + mantissa);
            System.out.println("value:" + (~mantissa));
            System.out.println("value:" + (~mantissa & 0x07FF));
            mantissa = -((~mantissa & 0x07FF) + 1);
        } else if (twelfthBit == 0) {
            mantissa = second;
        }
        result = (float) (mantissa * Math.pow(10, exponentValue));
        System.out.println(result);
        return result;
    }

    /**
     * 单条数据中运动时长最大值
     */
    public static int maxExerciseTime(List pedometerDataList) {
        if (pedometerDataList == null) {
            return 0;
        }
        int max = 0;
        // Same null and empty rules as maxCalories, applied to exercise time.
        int maxTemp = ((PedometerData) pedometerDataList.get(0)).getExerciseTime();
        max = maxTemp;
        for (int i = 0; i < pedometerDataList.size(); i++) {
            maxTemp = ((PedometerData) pedometerDataList.get(i)).getExerciseTime();
            if (maxTemp > max) {
                max = maxTemp;
            }
        }
        return max;
    }

    /**
     * 单条数据中运动时长最小值
     */
    public static int minExerciseTime(List pedometerDataList) {
        if (pedometerDataList == null) {
            return 0;
        }
        int min = 0;
        // Same null and empty rules as maxCalories, applied to exercise time.
        int minTemp = ((PedometerData) pedometerDataList.get(0)).getExerciseTime();
        min = minTemp;
        for (int i = 0; i < pedometerDataList.size(); i++) {
            minTemp = ((PedometerData) pedometerDataList.get(i)).getExerciseTime();
            if (minTemp < min) {
                min = minTemp;
            }
        }
        return min;
    }

    /**
     * Selection sort by start time that removes every element from its argument while filling the
     * result. Equal start times keep their original order, because only a strictly earlier start
     * replaces the current pick. The work grows with the square of the list size.
     */
    static public List sortSleepAndExerciseInfos(List list) {
        /**
         * 排列后的列表
         */
        List sleepAndExerciseInfosList = new ArrayList();
        while (list.size() > 0) {
            sleepAndExerciseInfosList.add(removeEarliestInfo(list));
        }
        System.out.println("Run.sortSleepAndExerciseInfoList():" + sleepAndExerciseInfosList.size());
        return sleepAndExerciseInfosList;
    }

    /**
     * Removes and returns the entry with the earliest start; an empty list throws at get(0).
     */
    static public SleepAndExerciseInfo removeEarliestInfo(List list) {
        int earliestInfoIndex = 0;
        SleepAndExerciseInfo earliestInfo = (SleepAndExerciseInfo) list.get(0);
        for (int i = 0; i < list.size(); ++i) {
            if (((SleepAndExerciseInfo) list.get(i)).getStartTimeMillis() < earliestInfo.getStartTimeMillis()) {
                earliestInfo = (SleepAndExerciseInfo) list.get(i);
                earliestInfoIndex = i;
            }
        }
        list.remove(earliestInfoIndex);
        return earliestInfo;
    }

    /**
     * Expects records sorted by time; an empty list is returned as it is. Gaps are counted in
     * whole five-minute units.
     * For example, records 15 minutes apart give value 3, so the first record plus copies at +5
     * and +10 minutes are emitted.
     */
    static public List fillMissingPedometerData(List list) {
        // Records whose gap to the next one is zero or negative, such as duplicate timestamps, are
        // dropped, except the last record, because only a value of 1 or more adds pedo1. Input
        // records are changed in place: each record handled as pedo1 or pedo2 gets sleep status 0,
        // which covers all of them when there are two or more.
        if (list.size() == 0) {
            return list;
        }
        List sleepStatusList = new ArrayList();
        for (int index = 0; index < list.size() - 1; ++index) {
            PedometerData pedo1;
            PedometerData pedo2;
            pedo1 = new PedometerData();
            pedo2 = new PedometerData();
            /**
             * 当前元素
             */
            pedo1 = ((PedometerData) list.get(index));
            pedo1.setSleepStatus(0);
            System.out.println("Run.fillData()" + pedo1.getDate());

            /**
             * 下一个元素
             */
            pedo2 = ((PedometerData) list.get(index + 1));

            pedo2.setSleepStatus(0);
            System.out.println("Run.fillData()" + pedo2.getDate());
            long ms1 = parseTimeMillis(pedo1.getDate());
            long ms2 = parseTimeMillis(pedo2.getDate());
            // Integer division counts whole 5-minute units, so a 14-minute gap gives 2, and a gap
            // shorter than 5 minutes gives 0.
            long value = ((ms2 - ms1) / 60 / 1000) / 5;
            System.out.println("value:" + value);
            if (value == 1) {
                sleepStatusList.add(pedo1);
            } else if (value > 1) {
                sleepStatusList.add(pedo1);
                for (int i = 0; i < value - 1; i++) {
                    pedo1 = copyPedometerDataAsSleep(pedo1);
                    // Skips a copy that lands exactly on the next record's time, so the next
                    // record is not duplicated when it is added as pedo1 on the following pass.
                    if (!pedo1.getDate().equals(pedo2.getDate())) {
                        sleepStatusList.add(pedo1);
                    }
                }
            }
        }
        // 添加最后一条
        sleepStatusList.add((PedometerData) list.get(list.size() - 1));
        return sleepStatusList;
    }

    /**
     * Removes every element from the argument, so callers must not rely on that list afterwards;
     * the returned list holds the same objects in time order. Each selection step reparses the
     * date strings, so the parse count grows with the square of the size.
     */
    static public List sortPedometerDataList(List list) {
        List pedometerDataList = new ArrayList(list.size());
        while (list.size() > 0) {
            pedometerDataList.add(removeEarliestPedometerData(list));
        }
        return pedometerDataList;
    }

    /**
     * Equal times keep the earlier position, because the comparison is strict; an unparseable date
     * throws from parseTimeMillis.
     */
    static public PedometerData removeEarliestPedometerData(List list) {
        int earliestPedometerDataIndex = 0;
        PedometerData earliestPedometerData = (PedometerData) list.get(0);
        for (int i = 1; i < list.size(); ++i) {
            if (parseTimeMillis(((PedometerData) list.get(i)).getDate()) < parseTimeMillis(earliestPedometerData.getDate())) {
                earliestPedometerData = (PedometerData) list.get(i);
                earliestPedometerDataIndex = i;
            }
        }
        list.remove(earliestPedometerDataIndex);
        return earliestPedometerData;
    }

    /**
     * Keeps only records on 5-minute slot boundaries, in input order, in a new list, and leaves
     * the input untouched.
     */
    static public List filterAlignedRecords(List list) {
        List pedometerDataList = new ArrayList();
        for (int indexNOW = 0; indexNOW < list.size(); ++indexNOW) {
            /**
             * 判断是否处于时间片尾端
             */
            if (isSlotBoundary(((PedometerData) list.get(indexNOW)).getDate())) {
                pedometerDataList.add((PedometerData) list.get(indexNOW));
            }
        }
        return pedometerDataList;
    }

    /**
     * Copies the field values into new objects, creating new Strings for the device id and date;
     * both must be non-null, since new String(null) throws NullPointerException. Because the
     * copies are separate objects, sorting or changing one list leaves the other list's elements
     * untouched.
     */
    static public List copyPedometerDataList(List list) {
        List copyList = new ArrayList();
        for (int i = 0; i < list.size(); ++i) {
            PedometerData data = new PedometerData();
            data.setBattery(((PedometerData) list.get(i)).getBattery());
            data.setCalories(((PedometerData) list.get(i)).getCalories());
            String str = new String(((PedometerData) list.get(i)).getDeviceId());
            data.setDeviceId(str);
            data.setExamount(((PedometerData) list.get(i)).getExamount());
            data.setDistance(((PedometerData) list.get(i)).getDistance());
            data.setExerciseTime(((PedometerData) list.get(i)).getExerciseTime());
            data.setRunSteps(((PedometerData) list.get(i)).getRunSteps());
            data.setWalkSteps(((PedometerData) list.get(i)).getWalkSteps());
            data.setUserNo(((PedometerData) list.get(i)).getUserNo());
            data.setSleepStatus(((PedometerData) list.get(i)).getSleepStatus());
            String str_1 = new String(((PedometerData) list.get(i)).getDate());
            data.setDate(str_1);
            data.setIntensityLevel(((PedometerData) list.get(i)).getIntensityLevel());

            copyList.add(data);
        }
        return copyList;
    }

    /**
     * 单条数据中步数最大值
     */
    public static int maxTotalSteps(List pedometerDataList) {
        // Each record's total is walk plus run steps. The same null and empty rules as maxCalories
        // apply.
        if (pedometerDataList == null) {
            return 0;
        }
        int max = 0;
        int maxTemp = ((PedometerData) pedometerDataList.get(0)).getWalkSteps()
                + ((PedometerData) pedometerDataList.get(0)).getRunSteps();
        max = maxTemp;
        for (int i = 0; i < pedometerDataList.size(); i++) {
            maxTemp = ((PedometerData) pedometerDataList.get(i)).getWalkSteps()
                    + ((PedometerData) pedometerDataList.get(i)).getRunSteps();
            if (maxTemp > max) {
                max = maxTemp;
            }
        }
        return max;
    }

    /**
     * Each record's total is walk plus run steps, and the smallest total is returned. Null gives
     * 0, and an empty list throws at get(0).
     */
    public static int minTotalSteps(List pedometerDataList) {
        if (pedometerDataList == null) {
            return 0;
        }
        int min = 0;
        int minTemp = ((PedometerData) pedometerDataList.get(0)).getWalkSteps()
                + ((PedometerData) pedometerDataList.get(0)).getRunSteps();
        min = minTemp;
        for (int i = 0; i < pedometerDataList.size(); i++) {
            minTemp = ((PedometerData) pedometerDataList.get(i)).getWalkSteps()
                    + ((PedometerData) pedometerDataList.get(i)).getRunSteps();
            if (minTemp < min) {
                min = minTemp;
            }
        }
        return min;
    }

    /**
     * Sorting empties the argument, so the list passed in is empty after the call. An empty list
     * throws at get(-1).
     */
    public static PedometerData getLastPedometerData(List pedometerDataList) {
        pedometerDataList = sortPedometerDataList(pedometerDataList);
        return (PedometerData) pedometerDataList.get(pedometerDataList.size() - 1);
    }

    /**
     * 空方法
     */
    public static void emptyHook(List list) {
    }

    /**
     * For each consecutive pair, the gap in whole 5-minute units decides the output. A gap of
     * exactly one unit, or a first record with sleep status 3, keeps the record alone. A larger
     * gap keeps it and adds status-2 copies every 5 minutes, and a gap of zero or less drops it.
     * The last record is always kept, and an empty list is returned as it is. Example: 10:04:59
     * then 10:19:59 give value 3, so the record plus copies at 10:09:59 and 10:14:59.
     */
    private static List fillSleepGaps(List pedometerDataList) {
        int size = pedometerDataList.size();
        if (size == 0) {
            return pedometerDataList;
        }
        List tempList = new ArrayList();
        PedometerData p1;
        PedometerData p2;
        long value;
        for (int i = 0; i < size - 1; i++) {
            p1 = new PedometerData();
            p2 = new PedometerData();
            p1 = (PedometerData) pedometerDataList.get(i);
            p2 = (PedometerData) pedometerDataList.get(i + 1);
            long ms1 = parseTimeMillis(p1.getDate());
            long ms2 = parseTimeMillis(p2.getDate());
            value = ((ms2 - ms1) / 60 / 1000) / 5;
            System.out.println("value:" + value);
            if (value != 1 && p1.getSleepStatus() != 3) {
                if (value > 1 && p1.getSleepStatus() != 3) {
                    tempList.add(p1);
                    for (int j = 0; j < value - 1; j++) {
                        p1 = copyPedometerDataAsSleep(p1);
                        // Skips a copy that would land exactly on the next record's time, which is
                        // added on its own pass.
                        if (!p1.getDate().equals(p2.getDate())) {
                            tempList.add(p1);
                        }
                    }
                }
            } else {
                tempList.add(p1);
            }
        }
        // Added unconditionally, because the pair loop handles only the first record of each pair.
        tempList.add((PedometerData) pedometerDataList.get(pedometerDataList.size() - 1));
        return tempList;
    }

    /**
     * Keeps the records with any sleep status other than 0, in input order, in a new list, and
     * leaves the input untouched.
     */
    private static List filterNonAwakeData(List list) {
        List result = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            /**
             * 非清醒状态
             */
            if (((PedometerData) list.get(i)).getSleepStatus() != 0) {
                result.add((PedometerData) list.get(i));
            }
        }
        return result;
    }
}
