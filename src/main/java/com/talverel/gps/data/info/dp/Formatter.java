/*
 * Turns raw location readings into display text: coordinates become degree-minute-second strings
 * with hemisphere letters, and altitude, accuracy, speed and turn rate become a number plus a unit
 * label drawn at half size. Altitude, accuracy and speed read the chosen unit through a new
 * Preferences object on each call, so a changed setting shows on the next call. Unknown unit
 * choices fall back to metric. Bearing maps to one of eight compass labels. Callers can use the
 * shared instance from getInstance or construct their own.
 */
package com.talverel.gps.data.info.dp;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import java.text.DecimalFormat;

/**
 * These are format functions for location, altitude, accuracy, speed,
 * rotational speed and bearing values.
 */

public class Formatter {

	/**
	 * Cached instance for getInstance; it keeps the context of whichever caller created it, and
	 * that context is used for every later call.
	 */
	private static Formatter formatter = null;
	private final SharedPreferences prefs;
	private Context context;
	public Formatter(Context context) {
		this.context = context;
		this.prefs = 	PreferenceManager.getDefaultSharedPreferences(context);

	}
	/**
	 * Creates the instance on the first call and returns it afterwards, ignoring the context
	 * passed on later calls.
	 */
	public static Formatter getInstance(Context context) {
		if(formatter == null) {
			formatter = new Formatter(context);
		}

		return formatter;
	}


	public String[] getFormattedLocationInDegree(double latitude, double longitude) {
		String latitude_text = "", longitude_text = "";

		// The sign is given by the hemisphere letter below, so the numbers are unsigned.
		String my_lat = Location.convert(Math.abs(latitude), Location.FORMAT_SECONDS);
		String my_lon = Location.convert(Math.abs(longitude), Location.FORMAT_SECONDS);
		// Location.convert gives colon-separated degrees, minutes and seconds; the first colon
		// becomes the degree mark and the next the minute mark, so -12.5 ends as 12° 30' followed
		// by a seconds value, a quote and S.
		latitude_text = my_lat.replaceFirst(":", "° ");
		latitude_text = latitude_text.replaceFirst(":", "' ");

		latitude_text += "\"";

		longitude_text = my_lon.replaceFirst(":", "° ");
		longitude_text = longitude_text.replaceFirst(":", "' ");

		longitude_text += "\"";

		// Zero latitude counts as N and zero longitude as E, since only strictly negative values
		// take S or W.
		if (latitude < 0) {
			latitude_text += "S";
		} else {
			latitude_text += "N";
		}

		if (longitude < 0) {
			longitude_text += "W";
		} else {
			longitude_text += "E";
		}
		return new String[]{latitude_text, longitude_text,};
	}
	
	
	

	public Spannable formatAltitude(double alt) {
		String altitude_unit = new Preferences(context).getaltitude();
		String alt_string = "";
		String alt_unit = "";
		// Unit names are matched exactly and case-sensitively; any other value falls through to
		// meters.
		if (altitude_unit.equals("Meters")) {
			alt_string = Math.round(alt) + "";
			alt_unit = context.getString(R.string.m);
		} else if (altitude_unit.equals("Feet")) {
			double feet = alt * 3.2808399200439453;
			alt_string = Math.round(feet) + "";
			alt_unit = context.getString(R.string.ft);
		} else if (altitude_unit.equals("Kilometer")) {
			// Large units are still rounded to whole numbers, so 800 m shows as 1 km while 400 m
			// shows as 0 km.
			double kilo = alt * 0.001;
			alt_string = Math.round(kilo) + "";
			alt_unit = context.getString(R.string.km);
		} else if (altitude_unit.equals("Miles")) {
			double mi = alt * 0.000621371192;
			alt_string = Math.round(mi) + "";
			alt_unit = context.getString(R.string.mi);
		} else if (altitude_unit.equals("Yards")) {
			double mi = alt * 1.0936132983;
			alt_string = Math.round(mi) + "";
			alt_unit = context.getString(R.string.yd);
		} else {
			alt_string = Math.round(alt) + "";
			alt_unit = context.getString(R.string.m);
		}

		Spannable s = new SpannableString(alt_string + " " + alt_unit);
		// The half-size span starts at the end of the number, so it covers the separating space
		// and the unit label but not the digits.
		s.setSpan(new RelativeSizeSpan(.5f), /*start*/alt_string.length(), s
				.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}

	public Spannable formatAccuracy(float acc) {
		String accuracy_unit = new Preferences(context).getaccuracy();
		String acc_string = "";
		String acc_unit = "";
		if (accuracy_unit.equals("Meters")) {
			acc_string = Math.round(acc) + "";
			acc_unit = context.getString(R.string.m);
		} else if (accuracy_unit.equals("Feet")) {
			// Feet here uses float arithmetic, while the other conversions promote to double.
			float feet = acc * 3.28084F;
			acc_string = Math.round(feet) + "";
			acc_unit = context.getString(R.string.ft);
		} else if (accuracy_unit.equals("Kilometer")) {
			double kilo = acc * 0.001;
			acc_string = Math.round(kilo) + "";
			acc_unit = context.getString(R.string.km);
		} else if (accuracy_unit.equals("Miles")) {
			double mi = acc * 0.000621371192;
			acc_string = Math.round(mi) + "";
			acc_unit = context.getString(R.string.mi);
		} else if (accuracy_unit.equals("Yards")) {
			double mi = acc * 1.0936132983;
			acc_string = Math.round(mi) + "";
			acc_unit = context.getString(R.string.yd);
		} else {
			acc_string = Math.round(acc) + "";
			acc_unit = context.getString(R.string.m);
		}

		Spannable s = new SpannableString(acc_string + " " + acc_unit);
		s.setSpan(new RelativeSizeSpan(.5f), /*start*/acc_string.length(), s
				.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}

	public Spannable formatSpeed(float speed) {
		// The #.# pattern prints at most one decimal and drops a trailing zero, so 10 m/s in km/h
		// shows as 36 and 1.25 m/s as 4.5; the decimal separator follows the default locale.
		DecimalFormat g = new DecimalFormat("#.#");
		String speed_string = "";
		String speed_unit = "";
		String speed_unit_string = new Preferences(context).getspeed();
		if (speed_unit_string.equals("mps")) {
			// 3.6 × 0.277778 is about 1.0, so this branch shows the input essentially unchanged in
			// metres per second.
			double speed_temp = speed * 3.6F * 0.277778;
			speed_string = g.format(speed_temp);
			speed_unit = context.getString(R.string.m_s);
		} else {
			// Any value other than mps or Imperial, including an unknown one, is shown in km/h.
			if (speed_unit_string.equals("Imperial")) {
				float speed_temp = speed * 2.236936F;
				speed_string = g.format(speed_temp);
				speed_unit = context.getString(R.string.mph);
			} else {
				float speed_temp = speed * 3.6F;
				speed_string = g.format(speed_temp);
				speed_unit = context.getString(R.string.km_h);
			}
		}

		Spannable s = new SpannableString(speed_string + " " + speed_unit);
		s.setSpan(new RelativeSizeSpan(.5f), /*start*/speed_string.length(), s
				.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}

	public Spannable formatRotationalSpeed(float speed) {
		// Radians per second become degrees per second, then the cast truncates toward zero, e.g.
		// 5.7 becomes 5 and -12.3 becomes -12.
		double speed_temp_double = Math.toDegrees(speed);
		int speed_temp_int = (int) speed_temp_double;
		String temp = "";
		// Truncated values from -1 to 1 read as 000, so anything under 2 degrees per second either
		// way shows no turn; negatives take L and positives R, padded with one zero below 10, so
		// -12.3 gives L12 and 5.7 gives R05.
		if (speed_temp_int < -1) {
			temp = "L";
			if (speed_temp_double <= -10) {
				temp += Math.abs(speed_temp_int) + "";
			} else {
				temp += "0" + Math.abs(speed_temp_int) + "";
			}
		} else if (speed_temp_int >= -1 && speed_temp_int <= 1) {
			temp = "000";
		} else {
			temp = "R";
			if (speed_temp_double >= 10) {
				temp += Math.abs(speed_temp_int) + "";
			} else {
				temp += "0" + Math.abs(speed_temp_int) + "";
			}
		}

		Spannable s = new SpannableString(temp + " °/s");
		s.setSpan(new RelativeSizeSpan(.5f), /*start*/temp.length(), s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return s;
	}


	public String formatBearing(float bearing) {

		// The label comes from 360 minus the bearing, in 45-degree bands with inclusive upper
		// bounds; a bearing of 45 gives 315, which falls in the NW band, and a bearing of 0 gives
		// 360, which passes 337 into N.
		float direction = 360 - bearing;

		String direction_string = "N";
		if (direction <= 22) {
			direction_string = "N";
		} else if (direction <= 67) {
			direction_string = "NE";
		} else if (direction <= 112) {
			direction_string = "E";
		} else if (direction <= 157) {
			direction_string = "SE";
		} else if (direction <= 202) {
			direction_string = "S";
		} else if (direction <= 247) {
			direction_string = "SW";
		} else if (direction <= 292) {
			direction_string = "W";
		} else if (direction <= 337) {
			direction_string = "NW";
		} else {
			direction_string = "N";
		}

		return direction_string;
	}


}
