/*
 * Computes the days elapsed since Earth's most recent periapsis. A lazily created singleton fills
 * a static table of periapsis moments for 2010 through 2020, set in the default time zone. For a
 * date in those years, the latest table entry before it is used. For other years, or when no entry
 * precedes the date, January 1 of the date's year stands in.
 */
package biz.talronix.qibla.astronomical;

import java.util.Calendar;

/**
 * Earth's Periapsis Calculator.
 */
public class Periapsis {

	private static final int FROM_YEAR = 2010;
	private static final int TO_YEAR   = 2020;

	private static final double    MILLISECONDS_IN_DAY = 86400000.0d;
	/**
	 * Static, but filled once by the singleton's constructor.
	 */
	private static       Calendar[] periapsis;

	private Calendar getCorrectPeriapsis(Calendar date) {

		Calendar result = null;
		// Scans from the newest entry backwards, so the latest entry strictly before the date
		// wins; for example 2016-01-01 picks the 2015 entry.
		for (int i = periapsis.length - 1; i >= 0; i--) {
			if (periapsis[i].before(date)) {
				result = periapsis[i];
				break;
			}
		}
		return result;
	}

	/**
	 * Only year, month and day are set, so the time of day stays at the current clock; for example
	 * any date in 2023 maps to January 1 2023 at the current time.
	 */
	private Calendar getApproximatedPeriapsis(int year) {
		Calendar result = Calendar.getInstance();
		result.set(year, Calendar.JANUARY, 1);
		return result;
	}

	private void createPeriapsisArray() {
		periapsis = new Calendar[] {
		Calendar.getInstance(),   // 2010   
		Calendar.getInstance(),   //2011  
		Calendar.getInstance(),   //2012 
		Calendar.getInstance(),   //2013
		Calendar.getInstance(),   //2014
		Calendar.getInstance(),   //2015
		Calendar.getInstance(),   //2016 
		Calendar.getInstance(),   //2017
		Calendar.getInstance(),   //2018 
		Calendar.getInstance(),   //2019 
		Calendar.getInstance()};  //2020
	}

	private void clearPeriapsisArray() {
		periapsis[0] .clear();   // 2010   
		periapsis[1] .clear();    //2011  
		periapsis[2] .clear();    //2012 
		periapsis[3] .clear();    //2013
		periapsis[4] .clear();    //2014
		periapsis[5] .clear();    //2015
		periapsis[6] .clear();    //2016 
		periapsis[7] .clear();    //2017
		periapsis[8] .clear();    //2018 
		periapsis[9] .clear();    //2019 
		periapsis[10].clear();    //2020
	}

	private void setPeriapsisArray() {
		periapsis[0] .set( 2010, Calendar.JANUARY,  3,  0, 0);   // 2010   
		periapsis[1] .set( 2011, Calendar.JANUARY,  3, 19, 0);    //2011  
		periapsis[2] .set( 2012, Calendar.JANUARY,  5,  0, 0);    //2012 
		periapsis[3] .set( 2013, Calendar.JANUARY,  2,  5, 0);    //2013
		periapsis[4] .set( 2014, Calendar.JANUARY,  4, 12, 0);    //2014
		periapsis[5] .set( 2015, Calendar.JANUARY,  4,  7, 0);    //2015
		periapsis[6] .set( 2016, Calendar.JANUARY,  2, 23, 0);    //2016 
		periapsis[7] .set( 2017, Calendar.JANUARY,  4, 14, 0);    //2017
		periapsis[8] .set( 2018, Calendar.JANUARY,  3,  6, 0);    //2018 
		periapsis[9] .set( 2019, Calendar.JANUARY,  3,  5, 0);    //2019 
		periapsis[10].set( 2020, Calendar.JANUARY,  5,  8, 0);    //2020
	}

	private Periapsis() {
		createPeriapsisArray();
		// Clearing zeroes seconds and milliseconds, which set() leaves alone, so each entry falls
		// exactly on the given hour.
		clearPeriapsisArray();
		setPeriapsisArray();
	}

	private static Periapsis getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private Calendar getPeriapsis(Calendar date) {

		Calendar result = null;
		int      year   = date.get(Calendar.YEAR);

		if (year >= FROM_YEAR && year <= TO_YEAR) {
			result = this.getCorrectPeriapsis(date);
		}

		if (result == null) {
			result = this.getApproximatedPeriapsis(year);
		}

		return result;
	}

	public static double getDoubleDaysPastPeriapsis() {

		Periapsis calculator = Periapsis.getInstance();

		Calendar now  = Calendar.getInstance();
		Calendar past = calculator.getPeriapsis(now);

		// For example, now 2015-03-05 07:00 and past 2015-01-04 07:00 gives 60 days, or 60.0.
		return (now.getTimeInMillis() - past.getTimeInMillis()) / MILLISECONDS_IN_DAY;
	}

	public static double getIntDaysPastPeriapsis() {
		// Drops the fraction, so 60.9 days becomes 60.
		return Math.floor(getDoubleDaysPastPeriapsis());
	}

	/**
	 * The holder class is initialised on the first getInstance call, so the table is built once
	 * and lazily.
	 */
	private static class SingletonHolder {
		private static final Periapsis INSTANCE = new Periapsis();
	}
}
