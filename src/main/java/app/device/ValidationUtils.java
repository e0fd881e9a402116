package app.device;

/**
 * validation utils
 */
public class ValidationUtils {
	/**
	 * 
	 * @param value str value
	 * @return true(if 1<=value.length<=500)
	 */
	public static boolean isWithinLength(String value) {
		// Strings made only of whitespace are rejected even though their length is in range.
		if (isBlank(value)) {
			return false;
		}
		if (value.length() < 1 || value.length() > 500) {
			return false;
		}
		// all is ok
		return true;
	}
	
	/**
	 * 规则：长度不超过32位、只能包含大小写字母、数字、下划线
	 */
	public static boolean isValidIdentifier(String value) {
        if (isBlank(value)) {
            return false;
        }
        if (value.length() > 32) {
            return false;
        }
        // Allows only ASCII letters, digits and underscore, up to 32 characters; "a_1" passes,
        // "a-1" does not.
        if (!value.matches("^[0-9a-zA-Z_]+$")) {
            return false;
        }
        return true;
    }

	 /**
      * 规则：长度不超过50位、只能包含大小写字母、数字、下划线
      */
     public static boolean isValidLongIdentifier(String value) {
         if (isBlank(value)) {
             return false;
         }
         if (value.length() > 50) {
             return false;
         }
         // Same character rule as isValidIdentifier, with the limit raised to 50 characters.
         if (!value.matches("^[0-9a-zA-Z_]+$")) {
             return false;
         }
         return true;
     }

	/**
     * 规则：数字
     */
	public static boolean isNumeric(String value) {
		  if (isBlank(value)) {
		    return false;
		  }
		  // Only unsigned ASCII digits pass; "-1", "1.5" and " 12" fail, and no length limit
		  // applies.
		  if (!value.matches("^[0-9]+$")) {
		    return false;
		  }
		  return true;
		}
	
	/**
	 * string is blank
	 * @param value  str value
	 * @return true if valu is blank, otherwise false
	 */
	public static boolean isBlank(String value) {
		// trim() removes characters at or below U+0020, so a string of only spaces or control
		// characters counts as blank.
		return (value == null || value.trim().length() == 0);
	}

}
