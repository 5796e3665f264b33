/*
 * Process-wide static holders for the app version, phone number, user list and two stored numbers,
 * set and read through plain static accessors with no defaults. GetMonNumAll and GetYongNumAll
 * each join one field from every UserData in the stored list with "/", so SetUserItem must be
 * called before them; a null list makes them throw NullPointerException.
 */
package belsavo.SSCCustomer;

import java.util.ArrayList;

//Gloval Data 설정클래스
public class global {
	private static String mCurrentVersion;
	public static void SetCurrentVersion(String inVal) {
		mCurrentVersion=inVal;
	}
	public static String GetCurrentVersion() {
		return mCurrentVersion;
	}

	
	private static String mPhoneNum;
	public static void SetPhonenum(String inVal) {
		mPhoneNum=inVal;
	}
	public static String GetPhonenum() {
		return mPhoneNum;
	}



	private static ArrayList<UserData> UserItem;
	public static void SetUserItem(ArrayList<UserData> inVal) {
		UserItem=inVal;
	}
	public static ArrayList<UserData> GetUserItem() {
		return UserItem;
	}

	
	private static String mMonNum;
	public static void SetMonNum(String inVal) {
		mMonNum=inVal;
	}
	public static String GetMonNum() {
		return mMonNum;
	}

	private static String mYonNum;
	public static void SetYongNum(String inVal) {
		mYonNum=inVal;
	}
	public static String GetYongNum() {
		return mYonNum;
	}


	
	/**
	 * For items holding "A", "B" and "C" the result is "A/B/C", and an empty list gives "".
	 * Because the separator depends on whether the result is still empty, leading empty values add
	 * no separator.
	 */
	public static String GetMonNumAll() {

		String 관제관리번호="";
		for(int i=0; i< UserItem.size(); i++){
			if(관제관리번호.equals(""))
				관제관리번호=UserItem.get(i).mi_관제관리번호;
			else
				관제관리번호=관제관리번호+"/"+UserItem.get(i).mi_관제관리번호;
		}
		return 관제관리번호;
	}

	/**
	 * Same joining as GetMonNumAll, applied to mi_영업관리번호.
	 */
	public static String GetYongNumAll() {

		String 영업관리번호="";
		for(int i=0; i< UserItem.size(); i++){
			if(영업관리번호.equals(""))
				영업관리번호=UserItem.get(i).mi_영업관리번호;
			else
				영업관리번호=영업관리번호+"/"+UserItem.get(i).mi_영업관리번호;
		}
		return 영업관리번호;
	}

}
