/*
 * Bundles eleven strings in package-visible fields with no accessors, each set once by the
 * constructor from the argument of the same name.
 */
package belsavo.SSCCustomer;

public class UserData {
	String mi_관제관리번호;
	String mi_관제상호;
	String mi_영업관리번호;
	String mi_영업상호;
	String mi_휴대폰번호;
	String mi_사용자이름;
	String mi_원격경계여부;
	String mi_원격해제여부;
	String mi_경계상태;
	String mi_관제실전화번호;
	String mi_회선종류;

	/**
	 * Arguments are stored unchanged in declaration order, nulls included.
	 */
	UserData(
			String mi_관제관리번호,
			String mi_관제상호,
			String mi_영업관리번호,
			String mi_영업상호,
			String mi_휴대폰번호,
			String mi_사용자이름,
			String mi_원격경계여부,
			String mi_원격해제여부,
			String mi_경계상태,
			String mi_관제실전화번호,
			String mi_회선종류) {

		this.mi_관제관리번호 = mi_관제관리번호;
		this.mi_관제상호 = mi_관제상호;
		this.mi_영업관리번호 = mi_영업관리번호;
		this.mi_영업상호 = mi_영업상호;
		this.mi_휴대폰번호 = mi_휴대폰번호;
		this.mi_사용자이름 = mi_사용자이름;
		this.mi_원격경계여부 = mi_원격경계여부;
		this.mi_원격해제여부 = mi_원격해제여부;
		this.mi_경계상태 = mi_경계상태;
		this.mi_관제실전화번호 = mi_관제실전화번호;
		this.mi_회선종류 = mi_회선종류;

	}
}
