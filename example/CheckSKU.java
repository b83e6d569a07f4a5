import com.telvetor.vantage.license.daily.DailyCheckSKU;
import com.telvetor.vantage.license.daily.DailyCheckSKUException;

/**
 * Looks up the SKU of an activation key on the portal named in a settings file.
 * Usage: CheckSKU AK SETTINGS_FILE
 */
public class CheckSKU {
    public static void main(String[] args) {
        try {
            System.out.println("SKU: " + new DailyCheckSKU().dailyCheckSKU(args[0], args[1]));
        } catch (DailyCheckSKUException e) {
            System.out.print("Refused:" + e);
        }
    }
}
