/*
 * Decimal numbers stored as a long mantissa times ten to a long exponent, with arithmetic,
 * comparison, formatting, parsing and series-based elementary functions built on them. Arithmetic
 * methods return new instances and leave their operands alone, but normalize and toString strip
 * trailing zeros from the receiver in place. add and the three comparisons align exponents with
 * the same loop: the mantissa with the larger exponent is multiplied by ten while it is below
 * threshold, and otherwise the other mantissa is divided down, losing digits. A NaN sentinel comes
 * from divide by zero, negative sqrt, an overflowing add, and out-of-range asin and ln.
 */
package unnamed;

public class Decimal {

  /**
   * isNaN recognises this sentinel only when both fields match it exactly.
   */
  private static final Decimal NAN = new Decimal(Long.MAX_VALUE, Long.MAX_VALUE);
  public static final Decimal SQRT_3 = new Decimal(1732050807568877294L, -18L);
  public static final Decimal PI = new Decimal(3141592653589793238L, -18L);
  public static final Decimal ZERO = new Decimal();
  public static final Decimal ONE = new Decimal(1L);
  public static final Decimal E = new Decimal(271828182845904512L, -17L);
  public static final Decimal LN_10 = new Decimal(2302585092994045684L, -18L);
  
  /**
   * These constants are computed during class initialization, so they need PI, HALF_PI and
   * PI_OVER_6 declared above them, and also ZERO and ONE, which divide and multiply compare
   * against.
   */
  public static final Decimal HALF_PI = PI.divide(2L);
  public static final Decimal QUARTER_PI = HALF_PI.divide(2L);
  public static final Decimal PI_OVER_6 = HALF_PI.divide(3L);
  public static final Decimal PI_OVER_12 = PI_OVER_6.divide(2L);
  public static final Decimal TWO_PI = PI.multiply(2L);
  public static final Decimal FOUR_PI = PI.multiply(4L);
  
  public static final Decimal NEG_LN_2 = new Decimal(-6931471805599453094L, -19L);
  
  public long mantissa;
  public long exponent;
  /**
   * A mantissa whose magnitude is below this can be multiplied by 10 and stay inside the long
   * range; the alignment loops switch to dividing the other mantissa once this limit is reached.
   */
  private long threshold = 92233720368547758L;

  
  public Decimal() {
    this.exponent = 0L;
    this.mantissa = 0L;
  }
  
  public Decimal(long value) {
    this.mantissa = value;
    this.exponent = 0L;
  }
  
  
  /**
   * A zero mantissa forces exponent 0, so every zero has one representation; other values are
   * stored as given, not normalized.
   */
  public Decimal(long value, long exponent) {
    this.mantissa = value;
    if (this.mantissa == 0L) {
      this.exponent = 0L;
    }
    else {
      this.exponent = exponent;
    }
  }
  
  
  public Decimal(Decimal value) {
    this.mantissa = value.mantissa;
    if (this.mantissa == 0L) {
      this.exponent = 0L;
    }
    else {
      this.exponent = value.exponent;
    }
  }  
   
  
  /**
   * Truncates toward zero, one digit per negative exponent step; for example, mantissa 1234 with
   * exponent -2 gives 12, while a positive exponent multiplies by 10 once per step.
   */
  public long longValue() {
    long exp = this.exponent;
    long mant = this.mantissa;
    while (exp != 0L) {
      if (exp < 0L) {
        mant /= 10L;
        exp++;
      }
      else {
        mant *= 10L;
        exp--;
      }
    }
    return mant;
  } 
  
  
   /**
    * Returns only the integer part as text by keeping the characters left of the decimal point.
    * peh becomes the string length plus the exponent, so 12345 with exponent -2 keeps 3
    * characters, giving "123". A negative value counts its sign character, so it needs more than
    * one character to show a digit; otherwise the result is "0".
    */
   public String toPlainString() {
    if (isNaN()) {
      return "NaN";
    }
    StringBuffer s = new StringBuffer();
    s.append(this.mantissa);
    int peh = (int)this.exponent;
    if (peh > 0) {
      for (int i = 0; i < peh; i++) {
        s.append("0");
      }
      peh = 0;
    }
    String ss = s.toString();
    peh += ss.length();
    if (this.mantissa < 0L) {
      if (peh > 1) {
        return ss.substring(0, peh);
      }
    }
    else {
      if (peh > 0) {

return ss.substring(0, peh);
      }
    }    
    return "0";
  }
  
  public boolean isNaN() {
    return (this.mantissa == this.NAN.mantissa && this.exponent == this.NAN.exponent);
  }
  
  
  /**
   * Normalizes this object first, which changes its fields. The sign is set aside and peh counts
   * the digits only. With a negative exponent, the decimal point goes inside the digits, or zeros
   * are padded after "0." when the digits are too few; for example, 5 with exponent -3 becomes
   * "0.005".
   */
  public String toString() {
    if (isNaN()) {
      return "NaN";
    }
    normalize();
    String ss = new Long(this.mantissa).toString();
    int peh = ss.length();
    boolean neg = false;
    if (this.mantissa < 0L) {
      neg = true;
      ss = ss.substring(1, peh);
      peh--;
    }
    StringBuffer buf = new StringBuffer();
    if (this.exponent < 0L) {
      int exp = (int)Math.abs(this.exponent);      
      if (exp < peh) {        
        buf.append(ss.substring(0, peh - exp));
        buf.append(".");
        buf.append(ss.substring(peh - exp));
      }
      else {
        buf.append(ss);
        int i = 0;
        int d = exp - peh;
        while (i < d) {
          buf.insert(0, "0");
          i++;
        }
        buf.insert(0, "0.");
      }
    }
    else { 
      // More than six integer digits switch to scientific form: 1234567 with exponent 0 prints
      // "1.234567E6", and a lone digit gets ".0", so 5 with exponent 7 prints "5.0E7".
      if (peh + this.exponent > 6L) {
        buf.append(ss.charAt(0));
        if (ss.length() > 1) {
          buf.append(".");
          buf.append(ss.substring(1));
        }
        else {
          buf.append(".0");
        }
        buf.append("E" + (peh - 1 + this.exponent));
      }
      else {
        buf.append(ss);
        for (int i = 0; i < this.exponent; i++) {
          buf.append("0");  
        }
      }
    }
    ss = buf.toString();
    buf = null;
    if (neg) {
      ss = "-" + ss;
    }
    return ss;
  } 
  
  
  /**
   * Adding zero returns a copy of this. Otherwise the exponents are aligned first; for example,
   * 15e1 plus 3e0 scales 15 to 150 at exponent 0, giving 153e0.
   */
  public Decimal add(Decimal value) {
    if (value.equalsValue(ZERO)) {
      return new Decimal(this);
    }

    long exp1 = this.exponent, exp2 = value.exponent,
    mant1 = this.mantissa, mant2 = value.mantissa;
    long i;

    while (exp1 != exp2) {
      if (exp1 > exp2) {
        i = Math.abs(mant1);
        if (i < this.threshold) {
          mant1 *= 10L;
          exp1--;
        }
        else {
          mant2 /= 10L;
          exp2++;
        }
      }
      else if (exp1 < exp2) {
        i = Math.abs(mant2);
        if (i < this.threshold) {
          mant2 *= 10L;
          exp2--;
        }
        else {
          mant1 /= 10L;
          exp1++;
        }
      }
    }

    // The overflow test compares against MAX or MIN minus mant1 so that the overflowing sum is
    // never computed. If it would overflow, both mantissas drop a digit; if the sum still
    // overflows after that, NaN is returned.
    if ((mant1 > 0 && mant2 > Long.MAX_VALUE - mant1) ||
          (mant1 < 0 && mant2 < Long.MIN_VALUE - mant1)) {
      mant1 /= 10L;
      exp1++;
      mant2 /= 10L;
      exp2++;
    }

    if ((mant1 > 0 && mant2 > Long.MAX_VALUE - mant1)) {
      return new Decimal(this.NAN);
    }
    else if (mant1 < 0 && mant2 < Long.MIN_VALUE - mant1) {
      return new Decimal(this.NAN);
    }

    return new Decimal(mant1 + mant2, exp1);
  }
  
  
  public Decimal subtract(Decimal value) {
    if (value.equalsValue(ZERO)) {
      return new Decimal(this.mantissa, this.exponent);
    }
    
    return this.add(new Decimal(-value.mantissa, value.exponent));
  }
  
  
  public Decimal multiply(long value) {
    return this.multiply(new Decimal(value, 0L));
  }
  
  
  /**
   * A zero factor gives a new zero, and a factor equal to one gives a copy of this. Otherwise the
   * method works on absolute values, restores the signs before multiplying, and adds the
   * exponents.
   */
  public Decimal multiply(Decimal value) {
    if (value.equalsValue(ZERO) || this.equalsValue(ZERO)) {
      return new Decimal(this.ZERO);
    }
    if (value.equalsValue(ONE)) {
      return new Decimal(this);
    }
    
    boolean n1 = false, n2 = false;
    // scaled on copies, so the operands (often shared constants) keep their digits;
    // x.multiply(x) scales one copy for both factors
    Decimal a = new Decimal(this), b = (value == this) ? a : new Decimal(value);
    
    if (a.mantissa < 0L) {
      n1 = true;
	    a.mantissa = -a.mantissa;
    }
    
    if (b.mantissa < 0L) {
      n2 = true;
	    b.mantissa = -b.mantissa;
    }

    // Drops the last digit of the larger mantissa until Long.MAX_VALUE divided by the smaller is
    // no longer below it, so the product fits in a long. Two separate mantissas of 10^10 are each
    // cut once to 10^9, giving 10^18 with the exponent sum raised by two.
    while (true) {
	    if (b.mantissa > a.mantissa) {      
        if (Long.MAX_VALUE / a.mantissa < b.mantissa) {
		      b.mantissa /= 10L;
		      b.exponent++;
		      continue;
		    }
      }
      else {
	      if (Long.MAX_VALUE / b.mantissa < a.mantissa) {
		      a.mantissa /= 10L;
		      a.exponent++;
		      continue;
		    }
      }
      
	    break;
    }
    
    if (n1) {
	    a.mantissa = -a.mantissa;
    }
    
    if (n2) {
	    b.mantissa = -b.mantissa;
    }

    long e = a.exponent + b.exponent;
    long m = a.mantissa * b.mantissa;

    return new Decimal(m, e);
  }
  
	
  public Decimal divide(long value) {
    return this.divide(new Decimal(value, 0L));
  }
  
  
  /**
   * Dividing by one returns a copy, a zero divisor gives NaN, and a zero dividend gives a new
   * zero.
   */
  public Decimal divide(Decimal value) {
    if (value.equalsValue(ONE)) {
      return new Decimal(this);
    }
    
    long q, m1, e1, e2, m2, count = 0L;
    
    e1 = this.exponent;
    e2 = value.exponent;
    m1 = this.mantissa;
    m2 = value.mantissa;

    if (m2 == 0L) {
      return new Decimal(this.NAN);
    }
    if (m1 == 0L) {
      return new Decimal(this.ZERO);
    }

    // Long division, one decimal digit of the quotient per step
    while (true) {
      // count is the quotient so far times ten, so each pass appends one digit and keeps the
      // remainder. The remainder is then scaled up by ten, lowering e1, or the divisor is cut by
      // ten when the remainder is too big to scale. For 1 divided by 4, the digits 0, 2 and 5
      // build q = 25 with e1 = -2, which is 0.25.
      q = count + m1 / m2;
      m1 %= m2;
      if (m1 == 0L || Math.abs(q) > 922337203685477580L) {
        break;
      }
      
	    if (Math.abs(m1) > 922337203685477580L) {     
        m2 /= 10L;
        e2++;
	    }
	    else {
        m1 *= 10L;
        e1--;
	    }
      
	    count = q * 10L;
    }

    
    // The digit loop can leave trailing zeros in q; normalize removes them.
    Decimal res = new Decimal(q, e1 - e2);

    res.normalize();
    return res;
  }
  
  
  /**
   * Strips trailing zeros in place, raising the exponent once per zero; for example, 1200 with
   * exponent 0 becomes 12 with exponent 2. The early return for zero keeps the loop from running
   * forever.
   */
  public void normalize() {
    if (this.mantissa == 0L) {
      return;
    }
    while (this.mantissa % 10L == 0L) {
      this.mantissa /= 10L;
      this.exponent++;
    }
  }
  
  
  /**
   * Compares the mantissas after the shared alignment loop, so digits dropped from one operand
   * during alignment are not part of the comparison.
   */
  public boolean isGreaterThan(Decimal value) {
    long i, exp1 = this.exponent, exp2 = value.exponent,
    mant1 = this.mantissa, mant2 = value.mantissa;

    while (exp1 != exp2) {
      if (exp1 > exp2) {
        i = Math.abs(mant1);
        if (i < this.threshold) {
          mant1 *= 10L;
          exp1--;
        }
        else {
          mant2 /= 10L;
          exp2++;
        }
      }
      else if (exp1 < exp2) {
        i = Math.abs(mant2);
        if (i < this.threshold) {
          mant2 *= 10L;
          exp2--;
        }
        else {
          mant1 /= 10L;
          exp1++;
        }
      }
    }

    return (mant1 > mant2);
  }
  
  
  public boolean isLessThan(long value) {
    return this.isLessThan(new Decimal(value, 0L));
  }
  
  
  /**
   * Mirrors isGreaterThan with the comparison reversed.
   */
  public boolean isLessThan(Decimal value) {
    long i, exp1 = this.exponent, exp2 = value.exponent,
    mant1 = this.mantissa, mant2 = value.mantissa;

    while (exp1 != exp2) {
      if (exp1 > exp2) {
        i = Math.abs(mant1);
        if (i < this.threshold) {
          mant1 *= 10L;
          exp1--;
        }
        else {
          mant2 /= 10L;
          exp2++;
        }
      }
      else if (exp1 < exp2) {
        i = Math.abs(mant2);
        if (i < this.threshold) {
          mant2 *= 10L;
          exp2--;
        }
        else {
          mant1 /= 10L;
          exp1++;
        }
      }
    }

    return (mant1 < mant2);
  }
  


  /**
   * Two zeros are equal whatever their exponents, and identical fields are equal without
   * alignment. An exponent gap of more than 20 returns false before aligning. Otherwise the
   * aligned mantissas are compared, so 5e0 equals 50e-1.
   */
  public boolean equalsValue(Decimal value) {
    long i, exp1 = this.exponent, exp2 = value.exponent,
    mant1 = this.mantissa, mant2 = value.mantissa;

    if ((mant1 == 0L && mant2 == 0L) || (mant1 == mant2 && exp1 == exp2)) {
      return true;
    }

    i = exp1 - exp2;

    if (i < -20L || i > 20L) {
      return false;
    }

    while (exp1 != exp2) {
      if (exp1 > exp2) {
        i = Math.abs(mant1);
        if (i < this.threshold) {
          mant1 *= 10L;
          exp1--;
        }
        else {
          mant2 /= 10L;
          exp2++;
        }
      }
      else if (exp1 < exp2) {
        i = Math.abs(mant2);
        if (i < this.threshold) {
          mant2 *= 10L;
          exp2--;
        }
        else {
          mant1 /= 10L;
          exp1++;
        }
      }
    }


    return (mant1 == mant2);
  }
  
  
  public Decimal negate() {
    return new Decimal(-this.mantissa, this.exponent);
  }
  
  
  /**
   * Shifts x by whole turns of TWO_PI into the range from -PI to PI, then sums the odd Taylor
   * terms up to x^11/11!. The result is snapped to -1 or 1 beyond magnitude 0.999999, and to 0
   * strictly inside plus or minus 0.0005.
   */
  public static Decimal sin(Decimal x) {
    // Reduce x to the range -PI <=x <= PI
    while (x.isGreaterThan(PI)) {
      x = x.subtract(TWO_PI);
    }
    while (x.isLessThan(PI.negate())) {
      x = x.add(TWO_PI);
    }

    Decimal x3, x5, x7, x9, t3, t5, t7, t9, t11, y;
    // Each odd power is the previous one times x twice, and each term divides by the matching
    // factorial, such as 6 for 3! and 5040 for 7!.
    x3 = x.multiply(x.multiply(x));
    t3 = x3.divide(6L);
    x5 = x.multiply(x.multiply(x3));
    t5 = x5.divide(120L);
    x7 = x.multiply(x.multiply(x5));
    t7 = x7.divide(5040L);
    x9 = x.multiply(x.multiply(x7));
    t9 = x9.divide(362880L);
    t11 = x.multiply(x.multiply(x9)).divide(39916800L);
    y = x.subtract(t3)
    .add(t5)
    .subtract(t7)
    .add(t9)
    .subtract(t11);

    if (y.isLessThan(new Decimal(-999999L, -6L))) {
      return new Decimal(-1L);
    }
    else if (y.isGreaterThan(new Decimal(999999L, -6L))) {
      return new Decimal(1L);
    }
    else if (y.isGreaterThan(new Decimal(-5L, -4L)) &&
          y.isLessThan(new Decimal(5L, -4L))) {
      return new Decimal(0L);
    }
    return y;
  }
  
  
  /**
   * Uses the same reduction and snapping as sin, with the even Taylor terms up to x^10/10!. The
   * sixth and tenth powers are formed as products of x2, x4 and x8.
   */
  public static Decimal cos(Decimal x) {
    // Reduce x to the range -PI <=x <= PI
    while (x.isGreaterThan(PI)) {
      x = x.subtract(TWO_PI);
    }
    while (x.isLessThan(PI.negate())) {
      x = x.add(TWO_PI);
    }

    Decimal x2, x4, x8, t2, t4, t6, t8, t10, y;
    x2 = x.multiply(x);
    t2 = x2.divide(2L);
    x4 = x2.multiply(x2);
    t4 = x4.divide(24L);
    t6 = x2.multiply(x4).divide(720L);
    x8 = x4.multiply(x4);
    t8 = x8.divide(40320L);
    t10 = x8.multiply(x2).divide(3628800L);
    y = ONE.subtract(t2)
    .add(t4)
    .subtract(t6)
    .add(t8)
    .subtract(t10);

    if (y.isLessThan(new Decimal(-999999L, -6L))) {
      return new Decimal(-1L);
    }
    else if (y.isGreaterThan(new Decimal(999999L, -6L))) {
      return new Decimal(1L);
    }
    else if (y.isGreaterThan(new Decimal(-5L, -4L)) &&
          y.isLessThan(new Decimal(5L, -4L))) {
      return new Decimal(0L);
    }
    return y;
  }
  
  
  /**
   * Negative input gives NaN, and zero and one return copies of themselves. Inputs below one are
   * inverted first, and the root is inverted back at the end.
   */
  public static Decimal sqrt(Decimal x) {
    int i = 0;
    boolean n = false;
    
    if (x.isLessThan(ZERO)) {
      return new Decimal(NAN);
    }
    if (x.equalsValue(ZERO)) {
      return new Decimal(ZERO);
    }
    if (x.equalsValue(ONE)) {
      return new Decimal(ONE);
    }
    if (x.isLessThan(ONE)) {
      x = ONE.divide(x);
      n = true;
    }

    Decimal t, y;
    // Half the exponent, truncated toward zero, is split off so that y keeps an even remainder.
    // For example, exponent -5 gives e = -2 and leaves y with exponent -1; e is added back to the
    // root's exponent afterwards.
    long e = x.exponent / 2L;

    y = new Decimal(x.mantissa, x.exponent - e * 2L);

    // Each division of y by 16 is repaid after the Newton steps by one multiplication of the root
    // by 4, the square root of 16.
    while (y.isGreaterThan(new Decimal(16L))) {
      y = y.divide(16L);
      i++;
    }

    // Newton iterations
    t = new Decimal(2L);
    // Runs exactly five steps from a start of 2, with no convergence test.
    for (int j = 5; j > 0; j--) {
      t = t.add(y.divide(t)).divide(2L);
    }

    while (i > 0) {
      i--;
      t = t.multiply(4L);
    }

    t.exponent += e;

    if (n) {
      t = ONE.divide(t);
    }
    return t;
  }
  
  
  /**
   * Handles an optional leading minus, fraction and E or e exponent; the radix applies only to the
   * mantissa digits, and the exponent is read in base ten. Each digit after the point lowers the
   * exponent by one, so "12.50" becomes digits 1250 with exponent -2, normalized to 125 with
   * exponent -1.
   */
  public static Decimal parse(String from, int radix) {
    boolean neg = false;
    
    if (from.charAt(0) == '-') {
      from = from.substring(1);
      neg = true;
    }
    
    int decPlace = from.indexOf(".");
    long exp = 0L;
    int expPlace;
    
    if ( (expPlace = from.indexOf('E')) == -1 ) {
      expPlace = from.indexOf('e');
    }
    if ( expPlace != -1 ) {
      exp = Long.parseLong( new String(from.substring(expPlace + 1) ) );
      from = from.substring(0, expPlace);
    }
    
    
    if (decPlace != -1) {
      for (int i = decPlace + 1; i < from.length() &&
          Character.isDigit(from.charAt(i)); i++) {
				exp -= 1;
			}
      from = from.substring(0, decPlace) + from.substring(decPlace + 1);
      // Leading zeros of the joined digits are dropped, keeping at least one character.
      while (from.length() > 1 && from.charAt(0) == '0' && from.charAt(1) != '.') {
        from = from.substring(1);
      }
    }
      
    long mant = 0L;
    int e = from.length();
    StringBuffer s = new StringBuffer(from);
    // Each trailing digit removed here or in the retry loop raises the exponent by one, which
    // keeps the value's scale.
    while (e > 20) {
    
      s = s.deleteCharAt(e - 1);
      
      exp += 1;
      
      e--;
    }
    
    // Drop trailing digits until the mantissa fits into a long
    while (true) {
      
      // Any parse failure, such as overflow, drops one more trailing digit and retries; e tracks
      // the current length, so deleteCharAt removes the last character.
      try {
        mant = Long.parseLong(s.toString(), radix);
        if (neg) {
          mant = -mant;
        }
        break;
      }
      catch(Exception ex) {
        ;
      }
    
      s = s.deleteCharAt(e - 1);
      
      exp += 1;

      e--;
    }   

    Decimal res = new Decimal(mant, exp);
    res.normalize();
    return res;
  }
  
  
  /**
   * Values outside the range from -1 to 1 give NaN, and the endpoints return plus or minus HALF_PI
   * directly, where 1 returns the shared constant itself. Other inputs use asin x = atan(x /
   * sqrt(1 - x^2)).
   */
  public static Decimal asin(Decimal x) {
    if (x.isLessThan(ONE.negate()) ||
        x.isGreaterThan(ONE)) {
      return new Decimal(NAN);
    }
    if (x.equalsValue(ONE.negate())) {
      return HALF_PI.negate();
    }
    if (x.equalsValue(ONE)) {
      return HALF_PI;
    }

    return atan(x.divide(sqrt(ONE.subtract(x.multiply(x)))));
  }
  

  /**
   * Negative x uses odd symmetry, and x above one is replaced by 1/x, with the result taken as
   * HALF_PI minus atan. Each loop pass applies atan x = PI/6 + atan((x*sqrt3 - 1)/(x + sqrt3)) and
   * counts itself in i, until x is at most PI_OVER_12. A fixed rational expression in x2 then
   * gives atan on that small range, and i copies of PI_OVER_6 are added back.
   */
  public static Decimal atan(Decimal x) {
    Decimal x2, y, z;
    int i = 0;
    
    boolean n = false,
    s = false;
    
    if (x.isLessThan(ZERO)) {
      x = x.negate();
      n = true;
    }
    if (x.isGreaterThan(ONE)) {
      x = ONE.divide(x);
      s = true;
    }
    
    while (x.isGreaterThan(PI_OVER_12)) {
      i++;
      Decimal t = x.add(SQRT_3);
	    t = ONE.divide(t);
      
	    x = x.multiply(SQRT_3).subtract(ONE).multiply(t);
    }
    
    x2 = x.multiply(x);
	  
    y = x2.add(new Decimal(14087812L, -7L));
    y = new Decimal(55913709L, -8L).divide(y).add(new Decimal(60310579L, -8L));
    z = x2.multiply(new Decimal(5160454L, -8L));
    y = y.subtract(z).multiply(x);
    
	  while (i > 0) {
      y = y.add(PI_OVER_6);
	    i--;
	  }

   	if (s) {
	    y = HALF_PI.subtract(y);
    }	
    
    if (n) {
      y = y.negate();
    }

    return y;
  }
  
  
  /**
   * Zero gives one, and a negative power is computed for its absolute value and then inverted.
   * When x is added it holds power^(i-1)/(i-1)!, so the sum includes terms up to power^48/48!; for
   * power 1, the first passes add 1, then 1/2, then 1/6.
   */
  public static Decimal exp(Decimal power) {
	  if (power.equalsValue(ZERO)) {
	    return new Decimal(ONE);
    }
	  // Taylor series of e^power
	  boolean isNeg = false;
    
	  Decimal y = new Decimal(ONE), x = null;
    
	  if (power.isLessThan(ZERO)) {
	    isNeg = true;
   	  power = power.negate();
	  }
    
    x = new Decimal(power).divide(1L);
    for (long i = 2L; i < 50L; i++) {
	    y = y.add(x);
	    x = x.multiply(power).divide(i);
	  }
  
	  if (isNeg) {
	    return ONE.divide(y);
	  }
	  else {
	    return y;
    }
  }

  
  /**
   * ln calls this only for arguments in (0, 1). x is doubled until it reaches one and then halved
   * once, which leaves it in [0.5, 1) with i counting the net doublings. The sum is then ln x =
   * 2*atanh((x-1)/(x+1)) over odd powers up to 49, and each doubling is repaid by adding NEG_LN_2.
   */
  private static Decimal logSeries(Decimal x) {
    if (!x.isGreaterThan(ZERO)) {
      return new Decimal(NAN);
    }
    Decimal y = new Decimal(ZERO), xx, z;
    int i = 0;
    while (x.isGreaterThan(ZERO) &&
           x.isLessThan(ONE)) {
      x = x.multiply(2L);
      i++;
      }
    x = x.divide(2L);
    i--;
    z = x.subtract(ONE).divide(x.add(ONE));
    x = new Decimal(z);
    xx = x.multiply(z);
    for (long j = 1L; j < 50L; j += 2L) {
	    y = y.add(x.divide(j));
	    x = x.multiply(xx);
	  }

	  y = y.multiply(2L);
    
	  while (i > 0) {
	    y = y.add(NEG_LN_2);
	    i--;
	  }
	  return y;
  }
  
  
  /**
   * Non-positive input gives NaN and one gives zero. Values above one use ln x = -ln(1/x), so
   * logSeries always gets an argument between 0 and 1.
   */
  public static Decimal ln(Decimal x) {
    if (!x.isGreaterThan(ZERO)) {
      return new Decimal(NAN);
    }
    if (x.equalsValue(ONE)) {
      return new Decimal(ZERO);
    }
    if (x.isGreaterThan(ONE)) {
      return logSeries(ONE.divide(x)).negate();
    }
    return logSeries(x);
  }
  
  
  public static Decimal toRadians(Decimal degrees) {
    return degrees.multiply(PI).divide(180L);
  }
  
  
  public static Decimal toDegrees(Decimal radians) {
    return radians.multiply(180L).divide(PI);
  }
  
}
