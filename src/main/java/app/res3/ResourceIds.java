/*
 * Named integer IDs that share the high bits 0x7F09, each name spelling its value in hex:
 * ID_7F09003F = 2131296256 (0x7F090000) + 63 = 2131296319. As compile-time constants, they are
 * copied into any code that uses them, so a changed value here takes effect there only after that
 * code is recompiled.
 */
package app.res3;

public final class ResourceIds {
	public static final int ID_7F09003F = 2131296319;
	public static final int ID_7F090040 = 2131296320;
	public static final int ID_7F090043 = 2131296323;
	public static final int ID_7F090044 = 2131296324;
	public static final int ID_7F090046 = 2131296326;
	public static final int ID_7F09004A = 2131296330;
	public static final int ID_7F09004C = 2131296332;
	public static final int ID_7F09004D = 2131296333;
	public static final int ID_7F090069 = 2131296361;
	/**
	 * ID_7F09003E comes after 0x7F090069, and later entries jump back and forth between 0x7F0903..
	 * and 0x7F0904.. values, so the list follows no numeric order.
	 */
	public static final int ID_7F09003E = 2131296318;
	public static final int ID_7F0900C1 = 2131296449;
	public static final int ID_7F090127 = 2131296551;
	public static final int ID_7F090128 = 2131296552;
	public static final int ID_7F09013B = 2131296571;
	public static final int ID_7F09013C = 2131296572;
	public static final int ID_7F090146 = 2131296582;
	public static final int ID_7F09017F = 2131296639;
	public static final int ID_7F0901F0 = 2131296752;
	public static final int ID_7F090289 = 2131296905;
	public static final int ID_7F0902FA = 2131297018;
	/**
	 * From here on, every value lies between 2131297142 (0x7F090376) and 2131297346 (0x7F090442).
	 */
	public static final int ID_7F090436 = 2131297334;
	public static final int ID_7F090439 = 2131297337;
	public static final int ID_7F090442 = 2131297346;
	public static final int ID_7F0903D9 = 2131297241;
	public static final int ID_7F0903BB = 2131297211;
	public static final int ID_7F0903A1 = 2131297185;
	public static final int ID_7F0903B6 = 2131297206;
	public static final int ID_7F090377 = 2131297143;
	public static final int ID_7F090433 = 2131297331;
	public static final int ID_7F090376 = 2131297142;
	public static final int ID_7F0903DA = 2131297242;
	public static final int ID_7F09041F = 2131297311;
	public static final int ID_7F09041E = 2131297310;
	public static final int ID_7F090385 = 2131297157;
	public static final int ID_7F09037E = 2131297150;
	public static final int ID_7F090378 = 2131297144;
	public static final int ID_7F090381 = 2131297153;
	public static final int ID_7F09037D = 2131297149;
	public static final int ID_7F090386 = 2131297158;
	public static final int ID_7F090384 = 2131297156;
	public static final int ID_7F090382 = 2131297154;
	public static final int ID_7F090383 = 2131297155;
}
