/*
 * Maps a numeric country id to a code string, with the language argument taking effect for only
 * one id.
 */
package unnamed;

public class CountryCodes {
 public static String getCountryCode(int countryId, int language){
		// Ids without a case, such as 22 or any above 31, return this empty string.
		String code = "";

		switch(countryId){

		case 10:
			code = "44";
			break;		
		case 6:
			code = "353";
			break;		
		case 14:
			code = "1";
			break;
		case 1:
			code = "32";
			break;
		case 2:
			code = "33";
			break;
		case 3:
			code = "49";
			break;
		case 4:
			code = "30";
			break;
		case 7:
			code = "39";
			break;
		case 8:
			code = "352";
			break;
		case 5:
			code = "31";
			break;
		case 13:
			code = "351";
			break;
		case 9:
			code = "34";
			break;
		case 11:
			code = "420";
			break;
		case 12:
			code = "46";
			break;
		case 20:
			code = "61";
			break;
		case 16:
			code = "41";
			break;
		case 19:
			code = "91";
			break;
		case 15:
			code = "86";
			// For id 15 the result depends on language: language 86 gives "852", and any other
			// value keeps "86".
			if(language == 86)
				code = "852";
			break;	
		case 21:
			code = "81";
			break;

		case 17:
			code = "90";
			break;		
		case 18:
			code = "54";
			break;		
		case 23:
			code = "45";
			break;		
		case 24:
			code = "52";
			break;		
		case 25:
			code = "27";
			break;		
		case 26:
			code = "43";
			break;		
		case 27:
			code = "55";
			break;		
		case 28:
			code = "48";
			break;		
		case 29:
			code = "40";
			break;		
		case 30:
			code = "358";
			break;		
		case 31:
			code = "36";
			break;		
		}
		return code;
	}


}
