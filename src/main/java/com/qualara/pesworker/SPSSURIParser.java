package com.qualara.pesworker;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * SPSSURIParser helps SPSS users parse uri's for resource properties not handled by java.net.URI.
 * 
 * Currently the resource properties supported are:
 * ResourceName, Path, Label, Marker, Description and Keywords
 *
 */
public class SPSSURIParser implements Constants {

	private String resourceName;
	private String folderPath;
	private String path;
	private String marker;
	private String label;
	private String description = "";
	private String keywords;

	public SPSSURIParser(String inUri) throws URISyntaxException {

		// Must run first: it collapses the first "//" into "/" and turns "%20" back into spaces
		// before fragments are split.
		inUri = toParserUriStr(inUri); /* Convert to parser str of URI's... */

		// check for presence of uri fragment pieces
		String uri;
		int fragmentOffset = inUri.indexOf(FRAGMENT_PREFIX);
		if (fragmentOffset > -1) {
			StringTokenizer tokenizer;
			int returnIndex = -1;
			String tempStr;
			uri = inUri.substring(0, fragmentOffset);
			String fragmentString = inUri.substring(fragmentOffset);

			// StringTokenizer treats every character of FRAGMENT_PREFIX as a delimiter and skips
			// empty tokens.
			tokenizer = new StringTokenizer(fragmentString, FRAGMENT_PREFIX);
			while (tokenizer.hasMoreTokens()) {
				tempStr = tokenizer.nextToken();

				// Only a token that starts with the prefix (index 0) counts; its value starts two
				// characters later. If a tag repeats, the last one wins.
				returnIndex = getPrefixIndex(tempStr, MARKER_UPPERCASE_PREFIX.toLowerCase(), MARKER_UPPERCASE_PREFIX);
				if (returnIndex == 0) {
					marker = tempStr.substring(returnIndex + 2);
				}
				returnIndex = getPrefixIndex(tempStr, LABEL_UPPERCASE_PREFIX.toLowerCase(), LABEL_UPPERCASE_PREFIX);
				if (returnIndex == 0) {
					label = tempStr.substring(returnIndex + 2);
				}
				returnIndex = getPrefixIndex(tempStr, DESCRIP_LOWERCASE_PREFIX, DESCRIP_UPPERCASE_PREFIX);
				if (returnIndex == 0) {
					description = tempStr.substring(returnIndex + 2);
				}
				returnIndex = getPrefixIndex(tempStr, KEYWORD_LOWERCASE_PREFIX, KEYWORD_UPPERCASE_PREFIX);
				if (returnIndex == 0) {
					keywords = tempStr.substring(returnIndex + 2);
				}
			}

			// description starts as "" and is never null, so getDescription returns "" when no
			// description tag is present.
			description = (description == null || description.length() <= 0) ? "" : description;
		} else {
			uri = inUri;
		}
		// The URI constructor rejects spaces, so those decoded by toParserUriStr are encoded
		// again.
		uri = uri.replaceAll(" ", "%20");
		URI u = new URI(uri);
		path = u.getPath();

		// "/a/b/c.sav" gives resourceName "c.sav" and folderPath "/a/b"; "/c.sav" gives folderPath
		// "/"; "/a/b/" leaves resourceName null.
		int offset = path.lastIndexOf('/'); /* Normalized to '/' Only use forward slash... */
		if (offset > -1) {
			String tempResName = path.substring(offset + 1);
			if (tempResName.length() > 0) {
				resourceName = tempResName;
			}

			folderPath = (offset > 0) ? path.substring(0, offset) : "/";
		}

	}

	private int getPrefixIndex(String inuri, String aPrefix1, String aPrefix2) {
		int aIndex = inuri.indexOf(aPrefix1);

		if (aIndex < 0) {
			/* check for presence of the second version of the prefix */
			aIndex = inuri.indexOf(aPrefix2);
		}
		return aIndex;
	}

	/**
	 * 
	 * @param inUri the URI string to prepare
	 * @return a parser string to be used for parsing and to retrieve resource information
	 */
	private String toParserUriStr(String inUri) {

		/* Prepare for parser... */
		inUri = inUri.replaceFirst("//", "/"); // Symbol = //
		inUri = inUri.replaceAll("%20", " "); // Symbol %20
		// A '#' not followed by one of M, L, D or K (either case) and a dot is encoded as %23, so
		// only fragment tags split the string.
		return inUri.replaceAll("#(?![MmLlDdKk]\\.)", "%23"); // keep each fragment tag, encode any other '#'
	}

	/**
	 * This routine will replace an inString (if exists) in the inLoc with the
	 * outString, leaving the last fragment tag and its content unchanged.
	 *
	 * @param inLoc the location string
	 * @param inString the pattern to replace
	 * @param outString the replacement
	 * @return the location string with the replacements applied
	 */
	public static String replaceSpecialCharacters(String inLoc, String inString, String outString) {
		char key;
		String tempStr = null;
		// Without a fragment prefix lastIndexOf gives -1, so key becomes the first character of
		// inLoc.
		int lastIndexOfPoundSign = inLoc.lastIndexOf(FRAGMENT_PREFIX) + 1;
		key = inLoc.charAt(lastIndexOfPoundSign);

		if (key == MARKER_UPPERCASE_PREFIX.charAt(0))
			tempStr = replaceFragments(MARKER_UPPERCASE_PREFIX, inLoc, inString, outString);
		else if (key == MARKER_UPPERCASE_PREFIX.toLowerCase().charAt(0))
			tempStr = replaceFragments(MARKER_UPPERCASE_PREFIX.toLowerCase(), inLoc, inString, outString);
		else if (key == LABEL_UPPERCASE_PREFIX.charAt(0))
			tempStr = replaceFragments(LABEL_UPPERCASE_PREFIX, inLoc, inString, outString);
		else if (key == LABEL_UPPERCASE_PREFIX.toLowerCase().charAt(0))
			tempStr = replaceFragments(LABEL_UPPERCASE_PREFIX.toLowerCase(), inLoc, inString, outString);
		else if (key == DESCRIP_LOWERCASE_PREFIX.charAt(0))
			tempStr = replaceFragments(DESCRIP_LOWERCASE_PREFIX, inLoc, inString, outString);
		else if (key == DESCRIP_UPPERCASE_PREFIX.charAt(0))
			tempStr = replaceFragments(DESCRIP_UPPERCASE_PREFIX, inLoc, inString, outString);
		else if (key == KEYWORD_LOWERCASE_PREFIX.charAt(0))
			tempStr = replaceFragments(KEYWORD_LOWERCASE_PREFIX, inLoc, inString, outString);
		else if (key == KEYWORD_LOWERCASE_PREFIX.charAt(0))
			tempStr = replaceFragments(KEYWORD_LOWERCASE_PREFIX, inLoc, inString, outString);
		else if (key == KEYWORD_UPPERCASE_PREFIX.charAt(0))
			tempStr = replaceFragments(KEYWORD_UPPERCASE_PREFIX, inLoc, inString, outString);
		else {
			// inString is a regular expression and outString a replacement string, in which '$'
			// and '\' are special.
			tempStr = inLoc.replaceAll(inString, outString);
		}

		return tempStr;
	}

	private static String replaceFragments(String fragmentKey, String inLoc, String inString, String outString) {
		String tempStr = "";
		// split takes a regular expression and drops trailing empty strings, so a tag at the very
		// end yields one part.
		String[] parts = inLoc.split(FRAGMENT_PREFIX + fragmentKey);

		// Only a single occurrence of the tag keeps the tail verbatim; an absent or repeated tag
		// means the whole string is replaced.
		if (parts != null && parts.length == 2) {
			tempStr = parts[0].replaceAll(inString, outString);
			tempStr += FRAGMENT_PREFIX + fragmentKey + parts[1];
		} else {
			tempStr = inLoc.replaceAll(inString, outString);
		}

		return tempStr;
	}

	public String getResourceName() {
		return resourceName;
	}

	public String getPath() {
		return path;
	}

	public String getMarker() {
		return marker;
	}

	public String getLabel() {
		return label;
	}

	public String getDescription() {
		return description;
	}

	public String getKeywords() {
		return keywords;
	}

	public String getFolderPath() {
		return folderPath;
	}

	/**
	 * Each character of KEYWORD_DELIMITER separates keywords and empty entries are skipped; with
	 * no keywords tag the vector is empty.
	 */
	public Vector getKeywordsAsVector() {
		Vector retval = new Vector();

		if (keywords != null) {
			StringTokenizer tokenizer = new StringTokenizer(keywords, KEYWORD_DELIMITER);
			String tempStr;
			while (tokenizer.hasMoreTokens()) {
				tempStr = tokenizer.nextToken();
				retval.add(tempStr);
			}
		}

		return retval;
	}

}
