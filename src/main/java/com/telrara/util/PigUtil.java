/*
 * Turns raw device readings into physical values and sorts them into levels and display text.
 * Small converters scale the integers: tenths for temperature and humidity, hundredths for UV, an
 * offset and divisor for the magnetic voltage, and a factor for power. getReMag and getReUVI run
 * the reverse direction into byte-swapped hex strings. The level, alarm and prompt methods load
 * integer and string arrays from the app's resources and pick a band by index, so each string
 * array must line up with its section array. Several methods read fixed indexes up to
 * ssd_sections[8], so those arrays need enough entries.
 */
package com.telrara.util;

import android.content.Context;
import android.content.res.Resources;

import com.telrara.R;
import com.telrara.module.home.EmrPage;
import com.telrara.module.home.HomePage;
import com.telrara.module.home.ThPage;
import com.telrara.module.home.UviPage;

import java.text.DecimalFormat;

public class PigUtil {
	/**
	 * Converts to int, so the fractional part is dropped. Temperature 45 divides by zero, and the
	 * float result is then infinite or NaN before the cast.
	 */
	public final static float getSSD(float t, float hum) {
			// Example: t = 25 and hum = 50 give 63.63 × 0.98 = 62.36, then −7 / 20 = −0.35, and +
			// 18.2 gives 80.21, which is truncated to 80.
			int ssd = (int) ((18.18 + 1.818 * t) * (0.88 + 0.002 * hum)
					+ (t - 32) / (45 - t) + 18.2);
			return ssd;
	}
	
	/**
	 * The raw value is in tenths: 253 becomes 25.3.
	 */
	public final static float getTemp(int t) {
		return (float) t / 10;
	}
	
	public final static float getHum(int h) {
		return (float) h / 10;
	}
	
	/**
	 * The raw value is in hundredths: 523 becomes 5.23.
	 */
	public final static float getUvi(int a) {
		return (float)a / 100;
	}
	
	public final static float getFhp(int v) {
		// A linear map where 4410.40 gives 0 and 2150.60 gives 100; lower raw values give higher
		// results.
		return ((4410.40f - v) / 2259.80f) * 100;
	}
	
	public final static float getMag(float v) {
		// The negated test also catches NaN, so any value not above 2896 yields 0. Example: 3133.7
		// gives 237.7 / 23.77 = 10.
		if (!(v > 2896))
			v = 2896;
		return (v - 2896) / 23.77f;
	}
	
	public final static float getMagLimit(float limit) {
		float mag = getMag(limit);
		// Floors the limit at 0.6, so a small or zero reading never yields a lower limit.
		if (mag < 0.6f)
			mag = 0.6f;
		return mag;
	}
	
	/**
	 * Returns the 1-based index of the first section above mag, or 0 when mag is above them all.
	 */
	public static int getMagLevel(Integer value, HomePage context) {
		int[] section = context.getResources().getIntArray(R.array.mag_sections);
		// Scaled by 1000 to compare with the integer section entries, e.g. raw 2919.77 gives 1.0
		// and then 1000.
		float mag = getMag(value) * 1000f;
		int ret = 0;
		for(int i = 0; i < section.length; i ++) {
			if(mag < section[i]) {
				ret = i+1;
				break;
			}
		}
		return ret;
	}
	
	public final static int getMagLevel(int value, EmrPage context) {
		// Same lookup as the HomePage overload; the context is used only for its resources.
		int[] section = context.getResources().getIntArray(R.array.mag_sections);
		float mag = getMag(value) * 1000f;
		int ret = 0;
		for(int i = 0; i < section.length; i ++) {
			if(mag < section[i]) {
				ret = i+1;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * The resource array is read, but the result is unused.
	 */
	public static int getUviLevel(Integer value, HomePage context) {
		context.getResources().getIntArray(R.array.uvi_sections);
		float uvi = getUvi(value );
		int ret = 0;
		// Fixed UV bands: 0 to 2 gives 1, above 2 to 4 gives 2, above 4 to 6 gives 3, above 6 to 9
		// gives 4, and above 9 or negative gives 5. Example: raw 523 gives 5.23, which is level 3.
		if (uvi >= 0 && uvi <= 2)
			ret = 1;
		 else if (uvi > 2 && uvi <= 4)
			ret = 2;
		 else if (uvi > 4 && uvi <= 6)
			ret = 3;
		 else if (uvi > 6 && uvi <= 9)
			ret = 4;
		else
			ret = 5;

		return ret;
	}
	
	public final static int getUviLevel(int value, UviPage context) {
		// Same fixed bands as the HomePage overload.
		context.getResources().getIntArray(R.array.uvi_sections);
		float uvi = getUvi(value);
		int ret = 0;
		if (uvi >= 0 && uvi <= 2)
			ret = 1;
		 else if (uvi > 2 && uvi <= 4)
			ret = 2;
		 else if (uvi > 4 && uvi <= 6)
			ret = 3;
		 else if (uvi > 6 && uvi <= 9)
			ret = 4;
		else
			ret = 5;

		return ret;
	}
	
	public static int getSSDLevel(Integer temperature, Integer humidity, HomePage context) {
		int[] section = context.getResources().getIntArray(R.array.ssd_sections);
		// Passes the boxed values straight to getSSD without getTemp or getHum scaling; a null
		// argument throws when unboxed.
		float mag = getSSD(temperature.intValue(), humidity.intValue());
		int ret = 0;
		// Three levels: below section[5] gives 1, up to and including section[3] gives 2, and
		// anything else gives 3. The array needs at least six entries.
		if(mag < section[5])
			ret = 1;
		else if(mag <= section[3])
			ret = 2;
		else 
			ret = 3;
		return ret;
	}
	
	public final static int getSSDLevel(float temperature, float humidity, ThPage context) {
		int[] section = context.getResources().getIntArray(R.array.ssd_sections);
		float mag = getSSD(temperature, humidity);
		// Writes each computed value to standard output.
		System.out.println(">>????"+mag);
		int ret = 0;
		if(mag < section[5])
			ret = 1;
		else if(mag <= section[3])
			ret = 2;
		else 
			ret = 3;
		return ret;
	}
	
	public final static int getSkinLevel(float uva,Context context) {
		int[] sa_per = context.getResources().getIntArray(R.array.skin_levels);
		// Returns the 1-based index of the first entry at or above uva, or 0 when uva exceeds
		// every entry or the array is empty.
		for (int i = 0; i < sa_per.length; i++) {
			if (uva <= sa_per[i])
				return i + 1;
		}
		return 0;
	}
	
	public final static float getUviLimit(int uvia) {
		float uvi = getUvi(uvia);
		// Floors the limit at UV 2.
		if (uvi < 2) uvi = 2;
		return uvi;
	}
	
	public final static String getReMag(float temp) {
		// Inverse of getMag: 10.0 gives 3133.7, truncated to 3133, and is then encoded by
		// getRevalue.
		int vv = (int) (23.77f*temp + 2896);
		return getRevalue(vv);
	}
	
	public final static String getReUVI(float temp) {
		// Example: 5.5 gives 550, which is encoded as "0x2602".
		int vv = (int) (100f*temp);
		return getRevalue(vv);
	}
	
	private final static String getRevalue(int vv) {
		String cc = Integer.toHexString(vv);
		StringBuffer buffer = new StringBuffer();
		// Left-pads the hex text to four digits; only characters 0 to 3 are read below, so the
		// value is expected to fit in 16 bits.
		int yuhu = 4 - cc.length();
		for (int i = 0; i < yuhu; i++) {
			buffer.append("0");
		}
		buffer.append(cc);
		cc = buffer.toString();
		buffer.setLength(0);
		// Swaps the two bytes so the low byte comes first: 3133 becomes "0c3d" and then "0x3d0c".
		buffer.append("0x").append(cc.charAt(2)).append(cc.charAt(3))
				.append(cc.charAt(0)).append(cc.charAt(1));

		return buffer.toString();
	}
	
	
	public final static int[] getCeDrawable(float ssd, float uvi, float mag, Context context) {
		Resources res = context.getResources();
		int[] ssd_sections = res.getIntArray(R.array.ssd_sections);		
		int[] uvi_sections = res.getIntArray(R.array.uvi_sections);
		int[] mag_sections = res.getIntArray(R.array.mag_sections);
		String[] ce_levels = res.getStringArray(R.array.ce_levels);
		int levRes = 0;
		int value = 0;
		// Good needs ssd in [section[5], section[4]), uvi below uvi_sections[0] and mag below
		// mag_sections[0]. The next test reads ssd_sections[8], so that array needs at least nine
		// entries.
		if (ssd >= ssd_sections[5] && ssd < ssd_sections[4]
				&& uvi < uvi_sections[0] && mag < mag_sections[0]) {
			levRes = R.drawable.level_ce_good;
			value = 0;
			
			String prompt = ce_levels[0];
		} else if ((ssd > ssd_sections[2] || ssd < ssd_sections[8])
				&& uvi > uvi_sections[3] && mag > mag_sections[1]){
			levRes = R.drawable.level_ce_bad;
			value = 2;
			
			String prompt = ce_levels[2];
		} else {
			levRes = R.drawable.level_ce_normal;
			value = 1;
			
			String prompt = ce_levels[1];
		}
		
		// Returns the drawable id and a level, where 0 is good, 1 is normal and 2 is bad.
		return new int[]{levRes, value};
	}
	
	public final static float getPower(int a) {
		float sys = 3.282f;
		// Example: raw 5000 × 3.282 / 8192 is about 2.003.
		return (float)a * sys / 8192;
	}
	
	public final static String[] getBodyFeel(float ssd, Context context) {
		int[] ssd_sections = context.getResources().getIntArray(R.array.ssd_sections);	
		String[] ssd_levels = context.getResources().getStringArray(R.array.ssd_levels);
		String[] prompts = context.getResources().getStringArray(R.array.ssd_prompts);
		int len = ssd_sections.length;
		String[] values = new String[2];
		// Picks the first section at or below ssd. When none matches, the last level and prompt
		// are used, so ssd_levels and ssd_prompts need as many entries as ssd_sections; an empty
		// section array throws on index −1.
		for (int i = 0; i < len; i++) {
			if (ssd >= ssd_sections[i]) {
				values[0] = ssd_levels[i];
				values[1] = prompts[i];
				break;
			}
		}
		if(values[0] == null) {
			values[0] = ssd_levels[len-1];
			values[1] = prompts[len-1];
		}
		return values;
	}
	
	public final static boolean isAlarmBodyFeel(float ssd, Context context) {
		int[] ssd_sections = context.getResources().getIntArray(R.array.ssd_sections);	
		// Same body-feel range test as the bad case in getCeDrawable.
		return (ssd > ssd_sections[2] || ssd < ssd_sections[8]);
	}
	
	public final static boolean isAlarmUvi(float uvi, Context context) {
		int[] uvi_sections = context.getResources().getIntArray(R.array.uvi_sections);	
		if (uvi > uvi_sections[3]) {
			return true;
		}
		return false;
	}
	
	public final static boolean isAlarmMag(float tumor, Context context) {
		
		int[] mag_sections = context.getResources().getIntArray(R.array.mag_sections);
		// Scaled the same way as in getMagLevel before it is compared with mag_sections[1].
		float mag = getMag(tumor) * 1000f;
		if (mag > mag_sections[1]) {
			return true;
		}
		return false;
	}
	
	public final static String getTempPrompt(float temp, Context context) {
		String[] prompts = context.getResources().getStringArray(R.array.temp_prompts);
		String feel = null;
		int[] values = context.getResources().getIntArray(R.array.temp_sections);
		int len = values.length;
		// The first section at or above temp wins. Past the end, the last prompt is reused, and an
		// empty array throws on index −1.
		for (int i = 0; i < len; i++) {
			if (temp <= values[i]) {
				feel = prompts[i];
				break;
			}
		}
		if(feel == null) {
			feel = prompts[len-1];
		}
		return feel;
	}
	
	public final static String getHumPrompt(float hum, Context context) {
		String[] prompts = context.getResources().getStringArray(R.array.hum_prompts);
		String feel = null;
		int[] values = context.getResources().getIntArray(R.array.hum_sections);
		int len = values.length;
		// Same lookup as getTempPrompt, over the humidity arrays.
		for (int i = 0; i < len; i++) {
			if (hum <= values[i]) {
				feel = prompts[i];
				break;
			}
		}
		if(feel == null) {
			feel = prompts[len-1];
		}
		return feel;
	}
	
	public final static String getHum(float hum, Context context) {
		// Formats with one decimal, e.g. 45.0 becomes "45.0" plus the unit. DecimalFormat rounds
		// HALF_EVEN and uses the default locale's decimal separator.
		DecimalFormat df = new DecimalFormat("0.0");  
		return df.format(hum) + context.getResources().getString(R.string.env_th_h_unit);
	}
	
	public final static String getTemp(float temp, Context context) {
		DecimalFormat df = new DecimalFormat("0.0");  
		return df.format(temp) + context.getResources().getString(R.string.env_th_t_unit);
	}
	
	public final static String[] getUviPrompt(float uvi, Context context) {
		int[] values = context.getResources().getIntArray(R.array.uvi_sections);
		String[] prompts = context.getResources().getStringArray(R.array.uvi_levels);
		int len = values.length;
		// Index 0 holds "UV " plus the float as passed, e.g. "UV 5.5"; index 1 holds the level
		// text; index 2 is never set.
		String feel[] = new String[3];
		for (int i = 0; i < len; i++) {
			if (uvi <= values[i]) {
				feel[1] = prompts[i];
				feel[0] = "UV " + uvi;
				break;
			}
		}
		if(feel[1] == null) {
			feel[1] = prompts[len-1];
			feel[0] = "UV " + uvi;
		}
		return feel;
	}
	
	public final static String[] getUviPrompts(float uvi, Context context) {
		Resources res  =context.getResources();
		int[] values = res.getIntArray(R.array.uvi_sections);
		String[] prompts_uva_level = res.getStringArray(R.array.uva_levels);
		String[] prompts_uva = res.getStringArray(R.array.uva_prompts);
		String[] prompts_uvb_level = res.getStringArray(R.array.uvb_levels);
		String[] prompts_uvb = res.getStringArray(R.array.uvb_prompts);
		String[] prompts_pa_level = res.getStringArray(R.array.pa_levels);
		String[] prompts_pa = res.getStringArray(R.array.spf_levels);
		String[] prompts_spf = res.getStringArray(R.array.spf_prompts);
		int len = values.length;
		// All seven arrays are indexed by the same uvi section, so each needs as many entries as
		// uvi_sections; slot 5 is read from spf_levels.
		String feel[] = new String[7];
			for (int i = 0; i < len; i++) {
			if (uvi <= values[i]) {
				feel[0] = prompts_uva_level[i];
				feel[1] = prompts_uva[i];
				feel[2] = prompts_uvb_level[i];
				feel[3] = prompts_uvb[i];
				feel[4] = prompts_pa_level[i];
				feel[5] = prompts_pa[i];
				feel[6] = prompts_spf[i];
				break;
			}
		}
		// feel[1] stays null only when no section matched, which triggers the last-entry fallback.
		if(feel[1] == null) {
			feel[0] = prompts_uva_level[len-1];
			feel[1] = prompts_uva[len-1];
			feel[2] = prompts_uvb_level[len-1];
			feel[3] = prompts_uvb[len-1];
			feel[4] = prompts_pa_level[len-1];
			feel[5] = prompts_pa[len-1];
			feel[6] = prompts_spf[len-1];
		}
		return feel;
	}
	
	public final static String[] getMagPrompt(float ret, Context context) {
		int[] values = context.getResources().getIntArray(R.array.mag_sections);
		String[] prompts = context.getResources().getStringArray(R.array.mag_levels);
		int len = values.length;
		float tempr = PigUtil.getMag(ret);
		// Truncated to an int after ×1000 and compared with <=, so a value equal to a boundary
		// takes that section here but the next one in getMagLevel, which uses <.
		int tempEmr = (int) (tempr * 1000);
		String feel[] = new String[2];
		for (int i = 0; i < len; i++) {
			if (tempEmr <= values[i]) {
				feel[1] = prompts[i];
				// Shows the converted float with a V suffix, e.g. "1.0V".
				feel[0] = tempr+"V";
				break;
			}
		}
		if(feel[1] == null) {
			feel[1] = prompts[len-1];
			feel[0] = tempr +"V";
		}
		return feel;
	}
	
	public final static String[] getMagPrompts(float ret, Context context) {
		int[] values = context.getResources().getIntArray(R.array.mag_sections);
		String[] prompts = context.getResources().getStringArray(R.array.mag_levels);
		String[] prompts1 = context.getResources().getStringArray(R.array.mag_prompts);
		System.out.println("float emr="+ret);
		int len = values.length;
		float tempr = PigUtil.getMag(ret);
		// Same lookup as getMagPrompt, but returns the level text in slot 1 and its prompt in slot
		// 0.
		int tempEmr = (int) (tempr * 1000);
		String feel[] = new String[2];
		for (int i = 0; i < len; i++) {
			if (tempEmr <= values[i]) {
				feel[1] = prompts[i];
				feel[0] = prompts1[i];
				break;
			}
		}
		if(feel[1] == null) {
			feel[1] = prompts[len-1];
			feel[0] = prompts1[len-1];
		}
		return feel; 
	}
}
