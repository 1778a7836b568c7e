/*
 * Shared string constants: a keyword delimiter, a code-page key, a fragment prefix and
 * two-character prefixes, all implicitly public static final as interface fields.
 */
package com.qualara.pesworker;

/**
 * Defines the static constants needed to support PES.
 * 
 *
 */
public interface Constants {
	static final String KEYWORD_DELIMITER = ";";
	static final String CODE_PAGE_KEY = "codepage";
	static final String FRAGMENT_PREFIX = "#";
	/**
	 * The d. and k. prefixes come in lower and upper case, while L. and M. exist only in upper
	 * case.
	 */
	static final String DESCRIP_LOWERCASE_PREFIX = "d.";
	static final String DESCRIP_UPPERCASE_PREFIX = "D.";
	static final String KEYWORD_LOWERCASE_PREFIX = "k.";
	static final String KEYWORD_UPPERCASE_PREFIX = "K.";
	static final String LABEL_UPPERCASE_PREFIX = "L.";
	static final String MARKER_UPPERCASE_PREFIX = "M.";
		
	

}
