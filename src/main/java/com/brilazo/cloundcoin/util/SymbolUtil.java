/*
 * Works on colon-separated lists of market symbols. It splits them and drops empty entries, merges
 * a saved order with a fresh list, writes an order into TickerManager's tickers as ranks, and
 * normalizes a market name. Symbol comparisons ignore case.
 */
package com.brilazo.cloundcoin.util;

import android.content.Context;
import android.text.TextUtils;

import com.brilazo.cloundcoin.entiy.TickerInfo;
import com.brilazo.cloundcoin.data.TickerManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SymbolUtil {


	public static String normalizeSymbol(String market) {
		if(TextUtils.isEmpty(market)) {
			return null;
		}
		
		String symbol = market.toLowerCase();
		if(symbol.endsWith("cny")) {
			// replace removes every "cny" in the string, not only the suffix; "BTCCNY" becomes
			// "btccny" and then "btc".
			symbol = symbol.replace("cny", "");
		}
		return symbol;
	}

	public static String mergeSymbols(String left, String right) {
		// Example: left "a:b:c" and right "c:d:a" give "d:a:c". b is dropped because right lacks
		// it, left's order a, c is kept, and d, which is new in right, goes in front.
		List<String> mergedSymbols = mergeLists(toNonEmptyList(splitSymbols(left)), toNonEmptyList(splitSymbols(right)));

		if (mergedSymbols != null && mergedSymbols.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (String symbol : mergedSymbols) {
				sb.append(symbol + ":");
			}
			//delete the last ":"
			sb.delete(sb.length() - 1, sb.length());

			// null comes back both when the merge is empty and when it equals left ignoring case,
			// so a value is returned only when the list changed.
			if (left == null || !left.equalsIgnoreCase(sb.toString()))
				return sb.toString();
		}
		return null;
	}

	private static List<String> mergeLists(List<String> left, List<String> right) {
		if (left == null) {
			return right;
		}
		if (right == null) {
			return left;
		}
		retainListed(left, right);
		List<String> missingSymbols = new ArrayList<>();
		//collect the symbols of right that are missing in left, then put them in front of left
		for (int i = right.size() - 1; i >= 0; i--) {
			String perTarget = right.get(i);
			boolean isIntersection = false;
			for (String perSource : left) {
				if (perSource.equalsIgnoreCase(perTarget)) {
					isIntersection = true;
				}
			}
			if (!isIntersection) {
				missingSymbols.add(perTarget);
			}
		}
		for (String missing : missingSymbols) {
			left.add(0, missing);
		}
		return left;
	}

	private static List<String> toNonEmptyList(String[] symbols) {
		if (symbols == null) {
			return null;
		}
		List<String> oldSymbols = new ArrayList<>(symbols.length);
		for (String symbol : symbols) {
			// "".split(":") yields one empty string, so empty text becomes an empty list, and
			// mergeLists then treats all of right as new.
			if (symbol.length() > 0) {
				oldSymbols.add(symbol);
			}
		}
		return oldSymbols;
	}

	public static void updateTickerOrder(Context context, String[] symbols) {
		if (symbols != null) {
			for (int i = 0; i < symbols.length; i++) {
				String symbol = symbols[i];
				TickerInfo ticker = TickerManager.getInstance(context).getTicker(symbol);
				if (ticker != null && symbol.equalsIgnoreCase(ticker.symbol)) {
					// Each ticker's rank is its index in the array; symbols with no matching
					// ticker are skipped.
					ticker.rank = i;
				}
			}
		}
	}

	private static void retainListed(List<String> symbols, List<String> listed) {
		if (symbols == null || listed == null) return;
		Iterator<String> iter = symbols.iterator();
		// Removing through the iterator avoids a ConcurrentModificationException while walking the
		// list.
		while (iter.hasNext()) {
			String str = iter.next();
			boolean exist = false;
			for (String listedSymbol : listed) {
				if (listedSymbol.equalsIgnoreCase(str)) {
					exist = true;
				}
			}
			if (!exist) {
				iter.remove();
			}
		}
	}

	public static String[] splitSymbols(String symbolText) {
		if (symbolText == null) return null;
		return symbolText.split(":");
	}
}
