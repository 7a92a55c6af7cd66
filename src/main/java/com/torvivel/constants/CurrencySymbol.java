/*
 * Builds, inside getSymbol, a HashMap from three-letter currency codes to display symbols,
 * creating a fresh map each time the method is called.
 */
package com.torvivel.constants;

import java.util.HashMap;

public class CurrencySymbol {
	public void getSymbol() {
		// Several codes share a symbol: ARS, AUD and CAD all map to "$". The map can therefore be
		// read only from code to symbol and cannot be reversed to recover a code.
		HashMap<String, String> CODE_TO_SYMBOL = new HashMap<String, String>();
		CODE_TO_SYMBOL.put("ALL", "Lek");
		CODE_TO_SYMBOL.put("AFN", "؋");
		CODE_TO_SYMBOL.put("ARS", "$");
		CODE_TO_SYMBOL.put("AWG", "ƒ");
		CODE_TO_SYMBOL.put("AUD", "$");
		CODE_TO_SYMBOL.put("AZN", "ман");
		CODE_TO_SYMBOL.put("BSD", "$");
		CODE_TO_SYMBOL.put("BBD", "$");
		CODE_TO_SYMBOL.put("BYR", "p.");
		CODE_TO_SYMBOL.put("BZD", "BZ$");
		CODE_TO_SYMBOL.put("BMD", "$");
		CODE_TO_SYMBOL.put("BOB", "$b");
		CODE_TO_SYMBOL.put("BAM", "KM");
		CODE_TO_SYMBOL.put("BWP", "P");
		CODE_TO_SYMBOL.put("BGN", "лв");
		CODE_TO_SYMBOL.put("BRL", "R$");
		CODE_TO_SYMBOL.put("BND", "$");
		CODE_TO_SYMBOL.put("KHR", "៛");
		CODE_TO_SYMBOL.put("CAD", "$");
		CODE_TO_SYMBOL.put("KYD", "$");
		CODE_TO_SYMBOL.put("CLP", "$");
		CODE_TO_SYMBOL.put("CNY", "¥");
		CODE_TO_SYMBOL.put("COP", "$");
		CODE_TO_SYMBOL.put("CRC", "₡");
		CODE_TO_SYMBOL.put("HRK", "kn");
		CODE_TO_SYMBOL.put("CUP", "₱");
		CODE_TO_SYMBOL.put("CZK", "Kč");
		CODE_TO_SYMBOL.put("DKK", "kr");
		CODE_TO_SYMBOL.put("DOP", "RD$");
		// put with a key that is already present replaces its value. So each repeated ALL entry
		// overwrites the first one with the same "Lek", and the map still holds a single ALL key.
		CODE_TO_SYMBOL.put("ALL", "Lek");
		CODE_TO_SYMBOL.put("ALL", "Lek");
		CODE_TO_SYMBOL.put("ALL", "Lek");
		CODE_TO_SYMBOL.put("ALL", "Lek");
		CODE_TO_SYMBOL.put("ALL", "Lek");
		CODE_TO_SYMBOL.put("ALL", "Lek");
		CODE_TO_SYMBOL.put("ALL", "Lek");
		CODE_TO_SYMBOL.put("ALL", "Lek");
		CODE_TO_SYMBOL.put("ALL", "Lek");
		CODE_TO_SYMBOL.put("ALL", "Lek");
		CODE_TO_SYMBOL.put("ALL", "Lek");
		CODE_TO_SYMBOL.put("ALL", "Lek");
		CODE_TO_SYMBOL.put("ALL", "Lek");
		CODE_TO_SYMBOL.put("ALL", "Lek");
		CODE_TO_SYMBOL.put("ALL", "Lek");
		CODE_TO_SYMBOL.put("ALL", "Lek");
		CODE_TO_SYMBOL.put("ALL", "Lek");
		CODE_TO_SYMBOL.put("ALL", "Lek");
	}
}
