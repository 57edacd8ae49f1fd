package tms.autosmsfull.smartresponse;

import java.util.Calendar;
import java.util.List;

import tms.autosmsfull.AutoSMS;
import tms.autosmsfull.utilities.DBAdapter;
import tms.autosmsfull.utilities.DateUtil;

/**
 * There is some special utilities for SMS Reply task.
 *
 */
public class SmartResponseUtil {
	/**
	 * Separator used both to split stored keyword lists and to find repeats inside one input.
	 */
	private static final String SEPARATE_CHARACTER = ";";
	
	/**
	 * Get all rules of He Thong Tra Loi Tu Dong which is available at current datetime
	 * @return the list of rules
	 */
	public static List<SmartResponseModel> getCurrentRules(){
		//use this class to get date and time in the system
		Calendar c = Calendar.getInstance();
    	int day = c.get(Calendar.DAY_OF_MONTH);
    	// Calendar.MONTH is 0-based, so 1 is added to match the stored 1-based months.
    	int month = c.get(Calendar.MONTH) + 1;
    	int year = c.get(Calendar.YEAR);
    	int hour = c.get(Calendar.HOUR_OF_DAY);
    	int min = c.get(Calendar.MINUTE);
    	
    	//change date and time to compatible number
    	int date = DateUtil.dateFormatDB(year, month, day);
        int time = DateUtil.timeFormatDB(hour, min);
		
		// Takes its context from AutoSMS.getContext(), so it can run without an Activity.
		DBAdapter adapter = new DBAdapter(AutoSMS.getContext());
        adapter.open();
        List<SmartResponseModel> rules = adapter.getResponseByDateTime(date, time);
        adapter.close();
		
		return rules;
	}
	/**
	 * Check if a rule of He Thong Tra Loi Tu Dong matched
	 * @param rule contain key to compare
	 * @param msgContent the message to check rule
	 * @return true if matched
	 */
	public static boolean isKeywordCotained(SmartResponseModel rule, String msgContent){
		// there maybe many keywords separated by ;
		String[] array_key = rule.getContainedString().toLowerCase().split(SEPARATE_CHARACTER);
		// if it contains at least one keyword return true
		for(int i = 0; i < array_key.length; i++){
			// Keys are lowercased but not trimmed, and they match as substrings: the rule
			// "hi;sale" matches the message "Shipping".
			String key = array_key[i];//get keyword
			
			if(msgContent.toLowerCase().contains(key)) return true;
		}
		return false;
	}
	/**
	 * Check if message and key are equal, ignoring case and surrounding spaces
	 * @param message
	 * @param key
	 * @return true if message equals key
	 */
	public static boolean isContain(String message, String key){
    	String strA = message.trim().toLowerCase();
        String strB = key.trim().toLowerCase();
        
        boolean isContain = false;
        if (strA.equalsIgnoreCase(strB))
        	isContain = true;
        
        return  isContain;
	}
	/**
	 * Check if a list of Rules contains key word
	 * @param list the list of rule to check
	 * @param key the key word
	 * @return the keyword is already exist
	 */
	public static String checkItemInList(List<SmartResponseModel> list, String key){
    	
		String strResult = "";
    
        for (SmartResponseModel smartResponseModel : list) {
        	boolean isContain = false;
        	int index = 0;
        	// Returns the matching key as stored in the rule, with its original case and spaces,
        	// from the first rule that has it; the result is empty when nothing matches.
        	String[] array_contain = smartResponseModel.getContainedString().split(SEPARATE_CHARACTER);
        	
        	for(int i = 0; i < array_contain.length; i++){
        		isContain = isContain(array_contain[i], key);
        		if(isContain) {
        			index = i;
        			break;
        		}
        	}
        	
        	if(isContain){
        		strResult = array_contain[index];
        		break;
        	}
        }
    
        return strResult;
	}
	/**
	 * Check key values which is seperate by SEPARATE_CHARACTER
	 * @param key the string contain key value
	 * @return the duplicate key inside the string
	 */
	public static String isCorrectKey(String key){
		// Returns the first key that appears again later in the same text, compared trimmed and
		// ignoring case. Example: "Hi; hi;ok" returns "Hi".
		String strResult = "";
		String[] array_item = key.split(SEPARATE_CHARACTER);
		// The outer loop stops one short because the last key has nothing after it to compare
		// with.
		for(int i = 0; i < array_item.length - 1; i++){
			boolean isContain = false;
			for(int j = i + 1; j < array_item.length; j++){
				isContain = isContain(array_item[i], array_item[j]);
				if(isContain) break;
			}
        	
        	if(isContain){
        		strResult = array_item[i];
        		break;
        	}
		}
		return strResult;
	}
}
