/*
 * Replaces three entries of ResultParser's private static PARSERS array with custom subclasses,
 * found by type and overwritten in place through reflection, so any later reader of that array
 * gets the replacements. A static flag makes repeated calls do nothing.
 */
package com.google.zxing.client.result;

import android.util.Log;

import java.lang.reflect.Field;

public class HackZXingResultParser {
	
	private static boolean isHacked = false;
	
	public static void hack() {
		if (!isHacked) {
			try {
				Field fParsers = ResultParser.class.getDeclaredField("PARSERS");
				fParsers.setAccessible(true);
				
				ResultParser[] parsers = (ResultParser[])fParsers.get(null);
				for (int i = 0; i < parsers.length; i++) {
					if (parsers[i] instanceof EmailAddressResultParser) {
						parsers[i] = new CustomEmailAddressResultParser();
					} else 	if (parsers[i] instanceof EmailDoCoMoResultParser) {
						parsers[i] = new CustomEmailDoCoMoResultParser();
					} else 	if (parsers[i] instanceof AddressBookDoCoMoResultParser) {
						parsers[i] = new CustomAddressBookDoCoMoResultParser();
					}
				}
			} catch (Exception e) {
				Log.d("HackZXingResultParser", "Hack error", e);
			}
			
			// Set even when reflection fails, so a failed attempt is never retried.
			isHacked = true;
		}

		
	}
}
