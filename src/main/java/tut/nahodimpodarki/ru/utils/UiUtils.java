/*
 * Builds Russian phrases that describe a person from a sex and an age, given either as text or as
 * numeric IDs.
 */
package tut.nahodimpodarki.ru.utils;

import android.app.Activity;

public class UiUtils {

	/**
	 * A sex of "Ж" picks the feminine nouns and any other value picks the masculine ones. An age
	 * of "56+" or "38-55" picks the adult noun, and the age text is appended after it, so ("Ж",
	 * "18-25") gives "Девушке 18-25". A null sex or age throws a NullPointerException.
	 */
	public static String getDescriptionForWho(String sex, String age)
	{
		StringBuilder stringBuilder = new StringBuilder();

		if(sex.equals("Ж"))
		{
			if(age.equals("56+") || age.equals("38-55")) {
				stringBuilder.append("Женщине ");
			}
			else{
				stringBuilder.append("Девушке ");
			}
		} else
		{
			if(age.equals("56+") || age.equals("38-55")) {
				stringBuilder.append("Мужчине ");
			}
			else{
				stringBuilder.append("Парню ");
			}
		}

		stringBuilder.append(age);

		return stringBuilder.toString();
	}

	/**
	 * Here sex 1 is feminine. Age IDs 2287 and 2288 pick the adult noun, and the switch appends
	 * the range label, so (1, 2287) gives "от женщины 38-55". An ID the switch does not list
	 * leaves only the prefix, with its trailing space.
	 */
	public static String getDescriptionFromWho(Activity context, int sex, int age)
	{	
			StringBuilder sb = new StringBuilder();
			
			if(sex == 1)
			{							
				if(age == 2287 || age == 2288)
					sb.append("от женщины ");
				else
					sb.append("от девушки ");
				
			} else
			{
				if(age == 2287 || age == 2288)
					sb.append("от мужчины ");
				else
					sb.append("от парня ");
			}
			
			
			switch(age)
			{
			case 2283:
				sb.append("14-17");
				break;
				
			case 2284:
				sb.append("10-13");
				break;
				
			case 2336:
				sb.append("6-9");
				break;
				
			case 2287:
				sb.append("38-55");
				break;
				
			case 2288:
				sb.append("56+");
				break;
				
			case 2285:
				sb.append("18-25");
				break;
				
			case 2286:
				sb.append("26-37");
				break;
				
			case 2338:
				sb.append("2-5");
				break;
			}
			
			return sb.toString();
	}
}
