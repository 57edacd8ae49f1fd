/*
 * Fills a PhoneContactModel from the contacts provider for the contact picked in a result Intent.
 * The contact id is the last path segment of the Intent's data URI. Three queries keyed by that id
 * run in turn: phone number and display name, then email, then postal address. One cursor variable
 * is reused, so each cursor is closed before the next query replaces it, and the finally block
 * closes the last one.
 */
package tms.autosmsfull.utilities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

public class PhoneContactsUtil {
	public static PhoneContactModel getContactInfo(Context context,Intent intent){
        Cursor cursor = null ;  
        String email;    
        PhoneContactModel contact = new PhoneContactModel();
        // Any exception, such as a missing data URI or a null cursor, stops reading early, and the
        // model is returned with whatever fields were already set.
        try {
	        Uri result = intent.getData();   
	        String id = result.getLastPathSegment();  
	           
	        /*Phone Number Information*/
	        cursor = context.getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID+"=?", new String[] {id}, null);  
	        int PhoneIdx = cursor.getColumnIndex(Phone.DATA);  
	        int NameIdx = cursor.getColumnIndex(Phone.DISPLAY_NAME);  
	        // Only the first phone row is used; a contact with no phone rows leaves phone and name
	        // unset.
	        if (cursor.moveToFirst()) {   
	            String PhoneNumber = cursor.getString(PhoneIdx);
	            int pos = PhoneNumber.indexOf("-");
	            // Removes hyphens one per pass: "12-34-56" becomes "1234-56", then "123456".
	            while (pos>-1) {
	            	PhoneNumber = PhoneNumber.subSequence(0, pos)+PhoneNumber.substring(pos+1);
	            	pos = PhoneNumber.indexOf("-");
	            }
	            contact.setPhone(PhoneNumber);   
	            contact.setName(cursor.getString(NameIdx));
	         } 
	        
	       /*Email Information*/  
	        cursor.close();
	        cursor = context.getContentResolver().query(Email.CONTENT_URI, null, Email.CONTACT_ID+" = ?", new String[] {id}, null);   
	        // Each row overwrites the email, so the last row returned wins.
	        while(cursor.moveToNext()) { 
	            email = cursor.getString(cursor.getColumnIndex(Email.DATA)); 
	            contact.setEmail(email);
	        } 
	        
	        /*Address Information*/  
	        cursor.close();
	        cursor = context.getContentResolver().query(StructuredPostal.CONTENT_URI, null,
	        		StructuredPostal.CONTACT_ID+" = ?", new String[] {id}, null);   
	        // As with email, later address rows overwrite earlier ones. DATA5, DATA4, DATA7,
	        // DATA8, DATA9, DATA10 and DATA2 are the provider's PO box, street, city, region,
	        // postcode, country and type columns.
	        while(cursor.moveToNext()) { 
	            contact.setPOBox(cursor.getString(cursor.getColumnIndex(StructuredPostal.DATA5)));
	            contact.setStreet(cursor.getString(cursor.getColumnIndex(StructuredPostal.DATA4)));
	            contact.setCity(cursor.getString(cursor.getColumnIndex(StructuredPostal.DATA7)));
	            contact.setState(cursor.getString(cursor.getColumnIndex(StructuredPostal.DATA8)));
	            contact.setPostalCode(cursor.getString(cursor.getColumnIndex(StructuredPostal.DATA9)));
	            contact.setCountry(cursor.getString(cursor.getColumnIndex(StructuredPostal.DATA10)));
	            contact.setType(cursor.getString(cursor.getColumnIndex(StructuredPostal.DATA2)));
	        }
	        
	    } catch(Exception ex){
	    	// return whatever was read before the failure
	    } finally {
	    	// Null when the first query never ran, as when reading the data URI failed.
	    	if (cursor != null)
        		cursor.close();
	    }
        return contact;
	}
}
