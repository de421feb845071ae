/*
 * Supplies the time category to UnitConverter: its units, its default unit and exact conversion
 * scales held as fractions. The constructor stores scales only for pairs that start from
 * MICROSECONDS. Each scale says how much of the target unit one microsecond is, and getScale
 * returns null for any key not put in the map. Each unit carries plural and singular aliases.
 */
package com.sydatro.multiply.calculator;

import android.content.Context;

import com.sydatro.multiply.R;

import org.apache.commons.math3.fraction.BigFraction;

import java.util.Arrays;
import java.util.HashMap;

class TimeUnitConverter extends UnitConverter {
  
  private final TimeUnit[] units;
  private final HashMap<ConversionKey, BigFraction> conversions;
  
  TimeUnitConverter(Context context) {
    if (context != null) {
      Arrays.asList(context.getResources().getStringArray(R.array.time));
    }
    
    units = TimeUnit.values();
    conversions = new HashMap<>();
    // Each entry maps a (from, to) pair to an exact factor. One microsecond is 1/1000 millisecond,
    // so 2500 microseconds times this gives 5/2 milliseconds.
    conversions.put(new ConversionKey(TimeUnit.MICROSECONDS, TimeUnit.MILLISECONDS), new BigFraction(1, 1000));
    conversions.put(new ConversionKey(TimeUnit.MICROSECONDS, TimeUnit.SECONDS), new BigFraction(1, 1000 * 1000));
    conversions.put(new ConversionKey(TimeUnit.MICROSECONDS, TimeUnit.MINUTES), new BigFraction(1, 1000 * 1000 * 60));
    // From hours upward the divisor passes the int limit of 2,147,483,647, since one hour is
    // 3,600,000,000 microseconds. The long literal makes the multiplication run in long arithmetic
    // so it does not wrap.
    conversions.put(new ConversionKey(TimeUnit.MICROSECONDS, TimeUnit.HOURS), new BigFraction(1, 1000L * 1000 * 60 * 60));
    conversions.put(new ConversionKey(TimeUnit.MICROSECONDS, TimeUnit.DAYS),
        new BigFraction(1, 1000L * 1000 * 60 * 60 * 24));
    conversions.put(new ConversionKey(TimeUnit.MICROSECONDS, TimeUnit.WEEKS),
        new BigFraction(1, 1000L * 1000 * 60 * 60 * 24 * 7));
    // The cast widens the first operand, so the whole product is computed as long. A year is taken
    // as 365 days, which gives 31,536,000,000,000 microseconds.
    conversions.put(new ConversionKey(TimeUnit.MICROSECONDS, TimeUnit.YEARS),
        new BigFraction(1, (long) 1000 * 1000 * 60 * 60 * 24 * 365));
  }
  
  @Override
  Unit[] getUnits() {
    return units;
  }
  
  @Override
  protected BigFraction getScale(ConversionKey key) {
    return conversions.get(key);
  }

  @Override
  protected Unit getDefaultUnit() {
    // Every stored scale is keyed from this unit.
    return TimeUnit.MICROSECONDS;
  }
  
  enum TimeUnit implements Unit {
    MICROSECONDS(new String[]{
        "microseconds",
        "microsecond",
    }),
    
    MILLISECONDS(new String[]{
        "milliseconds",
        "millisecond",
    }),
    
    SECONDS(new String[]{
        "seconds",
        "second",
    }),
    
    MINUTES(new String[]{
        "minutes",
        "minute",
    }),
    
    HOURS(new String[]{
        "hours",
        "hour",
        
    }),
    
    DAYS(new String[]{
        "days",
        "day",
    }),
    
    WEEKS(new String[]{
        "weeks",
        "week",
    }),
    
    YEARS(new String[]{
        "years",
        "year",
    }),
    ;
    
    /**
     * These are the names a unit can be written as, plural first and then singular.
     */
    final String[] aliases;
    
    TimeUnit(String[] aliases) {
      this.aliases = aliases;
    }
    
    @Override
    public String[] getAliases() {
      return aliases;
    }
  }
}
