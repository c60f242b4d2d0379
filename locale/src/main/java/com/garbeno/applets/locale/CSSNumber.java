/*
 * CSSNumber is a nullable numeric datum that stores a double and converts between booleans, other
 * numbers and strings. It renders the value through a digit pattern and parses it back from
 * localized text. Decimal and group separators, the default pattern and the display scale come
 * from getLocale(); the currency symbol comes from m_dispCurrSymbol. Arithmetic either returns new
 * instances (plus, minus, mul, div, operate) or changes this one in place (add, negate, increment
 * and the like), and every setter or mutator clears the null flag. assign, setAsString and
 * setAsFormattedString all end by calling setValue, or they mark the datum null and zero.
 */
package com.garbeno.applets.locale;

import com.garbeno.common.shared.CSSUtilities;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class CSSNumber
  extends CSSDatum
{
  /**
   * Numeric payload; whenever m_bNull is set, the code keeps this at 0.0.
   */
  protected double m_value;
  protected int m_scale;
  /**
   * Decimal places used by getAsFormattedString when the pattern has a '.' but no digit slots
   * after it; init takes it from the locale's display scale.
   */
  protected int m_dispScale;
  protected String m_dispCurrSymbol;
  
  public CSSNumber()
  {
  
  }
  
  /**
   * If copying fails with a CSSException, the new instance falls back to init() defaults instead
   * of propagating the error.
   */
  public CSSNumber(CSSNumber other)
  {
    try
    {
      copy(other);
    }
    catch (CSSException e)
    {
      init();
    }
  }
  
  public CSSNumber(double value)
  {
    setValue(value);
  }
  
  /**
   * If the base assign fails, the datum is left null and zero before the exception is rethrown. On
   * success the value is converted by source type: a boolean becomes 1.0 or 0.0, and a string is
   * parsed through setAsString. The error flag is cleared only on this success path.
   */
  @Override
  public void assign(CSSDatum other)
    throws CSSException
  {
    try
    {
      super.assign(other);
    }
    catch (CSSException ex)
    {
      m_bNull = true;
      m_value = 0.0D;
      throw ex;
    }
    if (m_bNull)
    {
      m_value = 0.0D;
    }
    else if ((other instanceof CSSBool))
    {
      setValue(((CSSBool)other).getValue() ? 1.0D : 0.0D);
    }
    else if ((other instanceof CSSNumber))
    {
      setValue(((CSSNumber)other).getValue());
    }
    else if ((other instanceof CSSString))
    {
      setAsString(((CSSString)other).getValue());
    }
    setError(false);
  }
  
  @Override
  public boolean canAssign(CSSDatum other)
  {
    return ((other instanceof CSSBool)) || ((other instanceof CSSNumber)) || ((other instanceof CSSString));
  }
  
  /**
   * The other datum is first copied into a temporary CSSNumber, and -1 is returned if that copy
   * fails. A null sorts after any non-null: a null this against a set other gives 1-0 = 1, and two
   * nulls give 0.
   */
  @Override
  public int compare(CSSDatum other, boolean noCase)
  {
    CSSNumber numOther = new CSSNumber();
    try
    {
      numOther.copy(other);
    }
    catch (CSSException ex)
    {
      return -1;
    }
    int result = 0;
    if ((isNull()) || (numOther.isNull()))
    {
      result = (isNull() ? 1 : 0) - (numOther.isNull() ? 1 : 0);
    }
    else if (m_value > numOther.m_value)
    {
      result = 1;
    }
    else if (m_value < numOther.m_value)
    {
      result = -1;
    }
    return result;
  }
  
  /**
   * Scale, display scale and currency symbol are taken only from another CSSNumber; for any other
   * type they keep their current values, and the base copy runs in both cases.
   */
  @Override
  public void copy(CSSDatum other)
    throws CSSException
  {
    if ((other instanceof CSSNumber))
    {
      m_scale = ((CSSNumber)other).m_scale;
      m_dispScale = ((CSSNumber)other).m_dispScale;
      m_dispCurrSymbol = ((CSSNumber)other).m_dispCurrSymbol;
    }
    super.copy(other);
  }
  
  /**
   * The first pass counts digit slots: a '0' falls through into the '#' case, so it counts as both
   * a mandatory and a total slot. For "#,##0.00" this gives intlen=4, minintlen=1, declen=2 and
   * mindeclen=2. A '+', '-', '(' or ')' anywhere in the pattern means the pattern places the sign
   * itself, so no leading "-" is added.
   */
  @Override
  public String getAsFormattedString(String format)
  {
    if (m_bNull) {
      return "";
    }
    String result = "";
    int intlen = 0;
    int minintlen = 0;
    int declen = 0;
    int mindeclen = 0;
    int numDecDigits = 0;
    boolean bDecPoint = false;
    boolean bDigit = false;
    char curch = ' ';
    CSSString digits = new CSSString();
    

    if (CSSUtilities.isEmpty(format)) {
      format = getFormat();
    }
    for (int i = 0; i < format.length(); i++)
    {
      curch = format.charAt(i);
      switch (curch)
      {
      case '0': 
        if (bDecPoint) {
          mindeclen++;
        } else {
          minintlen++;
        }
      case '#': 
        if (bDecPoint) {
          declen++;
        } else {
          intlen++;
        }
        break;
      case '+': 
      case '-': 
      case '(': 
      case ')': 
        bDigit = true;
        break;
      case '.': 
        bDecPoint = true;
      }
    }
    // The number of decimals chosen has this precedence: a nonzero locale scale wins, then
    // m_dispScale for a pattern such as "#." that has a point but no decimal slots, and otherwise
    // the pattern's own decimal slot counts.
    if (getLocale().getScale() != 0)
    {
      digits.m_scale = getLocale().getScale();
      digits.m_minScale = getLocale().getScale();
    }
    else if ((bDecPoint == true) && (declen == 0))
    {
      digits.m_scale = m_dispScale;
      digits.m_minScale = m_dispScale;
    }
    else
    {
      digits.m_scale = declen;
      digits.m_minScale = mindeclen;
    }
    digits.setValue(Math.abs(m_value));
    if ((digits.charAt(0) == '0') && (digits.charAt(1) == '.')) {
      digits.truncate(-1);
    }
    // An empty digit string with no mandatory integer digit produces an empty result.
    if ((digits.getLength() == 0) && (minintlen == 0)) {
      return result;
    }
    // After this, digpt holds the count of integer digits still to print and numDecDigits the
    // count of fraction digits in the digit string.
    int digpt = digits.find('.');
    if (digpt == -1) {
      digpt = digits.getLength();
    } else {
      numDecDigits = digits.getLength() - digpt - 1;
    }
    if ((bDigit == false) && (m_value < 0.0D)) {
      result = "-";
    }
    bDecPoint = false;
    bDigit = false;
    int digptr = 0;
    for (int i = 0; i < format.length(); i++)
    {
      // When the value has more integer digits than the pattern has slots, the surplus is written
      // all at once before the first slot. For 12345 with "#,##0", intlen=4 and digpt=5, so "1" is
      // emitted here and the remaining four slots print "2,345".
      if ((digpt > intlen) && ((format.charAt(i) == '0') || (format.charAt(i) == '#') || (format.charAt(i) == '.'))) {
        while (digpt > intlen)
        {
          result += String.valueOf(digits.charAt(digptr++));
          digpt--;
        }
      }
      curch = format.charAt(i);
      switch (curch)
      {
      case '0': 
        if (bDecPoint)
        {
          if (digptr < digits.getLength())
            result += String.valueOf(digits.charAt(digptr++));
          bDigit = true;
        }
        else
        {
          // A mandatory integer slot pads with "0" while the value has fewer integer digits than
          // minintlen. For 7 with "000", the first two slots give "00" and the third prints "7".
          if (digpt < minintlen)
          {
            digpt++;
            result += "0";
          }
          else
          {
            result += String.valueOf(digits.charAt(digptr++));
            bDigit = true;
          }
        }
        break;
      default: 
        result += String.valueOf(format.charAt(i));
        break;
      // In the integer part, an optional slot prints a digit only once the remaining digits
      // exactly fill the remaining slots; otherwise it consumes a slot. For 5 with "#,##0", the
      // three '#' reduce intlen from 4 to 1, the ',' is skipped because no digit is out yet, and
      // the '0' prints "5".
      case '#': 
        if (bDecPoint)
        {
          // An optional decimal slot prints only while more fraction digits remain than the
          // mandatory count.
          if (numDecDigits > mindeclen)
          {
            numDecDigits--;
            result += String.valueOf(digits.charAt(digptr++));
            bDigit = true;
          }
        }
        else if (digpt == intlen)
        {
          result += String.valueOf(digits.charAt(digptr++));
          bDigit = true;
        }
        else
        {
          intlen--;
        }
        break;
      case '$': 
        result += m_dispCurrSymbol;
        break;
      // The locale decimal separator is written only when the digit string has a point at this
      // position. Fraction digits beyond the pattern's declen are then flushed immediately, so
      // they come before the slot-driven ones.
      case '.': 
        bDecPoint = true;
        if (digits.charAt(digptr) == '.')
        {
          digptr++;
          result += getDispDecimal();
          if (numDecDigits > declen) {
            while (numDecDigits > declen)
            {
              result += String.valueOf(digits.charAt(digptr++));
              numDecDigits--;
            }
          }
        }
        break;
      case ',': 
        // A group separator appears only after some digit has been written, so leading separators
        // of short numbers are dropped.
        if (bDigit) {
          result += getDispSeparator();
        }
        break;
      case '+': 
        // '+' always prints a sign, while '-' and parentheses appear only for negative values.
        result += (m_value >= 0.0D ? "+" : "-");
        break;
      case '-': 
        if (m_value < 0.0D) {
          result += String.valueOf(format.charAt(i));
        }
        break;
      case '(': 
      case ')': 
        if (m_value < 0.0D) {
          result += String.valueOf(format.charAt(i));
        }
        break;
      }
    }
    return result;
  }
  
  /**
   * Zero maps to "0". Magnitudes above 9999999 are formatted with US symbols and no grouping, so
   * the result carries no exponent.
   */
  @Override
  public String getAsString()
  {
    if (isNull()) {
      return "";
    }
    if (m_value == 0.0D) {
      return "0";
    }
    String result = new Double(m_value).toString();
    if ((m_value > 9999999.0D) || (m_value < -9999999.0D))
    {
      DecimalFormat format = new DecimalFormat();
      format.setMaximumIntegerDigits(100);
      format.setMaximumFractionDigits(100);
      
      NumberFormat formatter = DecimalFormat.getInstance(Locale.US);
      formatter.setGroupingUsed(false);
      result = formatter.format(m_value);
    }
    else if ((m_value < 0.001D) && (m_value > -0.001D))
    {
      DecimalFormat format = new DecimalFormat();
      String digbase = result.substring(0, result.indexOf('.'));
      int digleft = digbase.length();
      if ((digleft == 1) && (digbase.charAt(0) == '0')) {
        digleft = 0;
      }
      String digexp = result.substring(result.lastIndexOf('-', result.length() - 1) + 1);
      int digexpint = Integer.valueOf(digexp).intValue();
      int dig = digleft + digexpint;
      
      format.setMaximumFractionDigits(dig);
      format.setMinimumFractionDigits(dig);
      
      format.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
      
      result = format.format(m_value);
    }
    return result;
  }
  
  public String getDispDecimal()
  {
    return getLocale().getDispNumberDecimal();
  }
  
  public String getDispSeparator()
  {
    return getLocale().getDispNumberSeparator();
  }
  
  @Override
  public int getDataType()
  {
    return CSSConsts.FieldDataType.DTYPE_NUMBER;
  }
  
  @Override
  public String getFormat()
  {
    if (!CSSUtilities.isEmpty(m_format)) {
      return m_format;
    }
    // Falls back to the locale's number-format profile when no pattern is set on this datum.
    return getLocale().getProfile(CSSConsts.LOCAL_NUMBER_FORMAT);
  }
  
  @Override
  public void init()
  {
    super.init();
    m_value = 0.0D;
    // The default scale of 15 is kept alongside the display settings; getAsFormattedString does
    // not read it.
    m_scale = 15;
    m_dispScale = getLocale().getDispNumberScale();
    m_dispCurrSymbol = "";
  }
  
  @Override
  public CSSDatum operate(short operator, CSSDatum other, boolean bIgnoreCase, boolean bNoError)
    throws CSSException
  {
    // For the four arithmetic operators, the other operand is copied into result to obtain its
    // numeric value, and a failed copy is reported as a bad-types error. A null on either side
    // yields a null result through setAsString(null).
    CSSNumber result = new CSSNumber();
    switch (operator)
    {
    case OPERATOR_PLUS: 
    case OPERATOR_MINUS: 
    case OPERATOR_MULTIPLY: 
    case OPERATOR_DIVIDE: 
      try
      {
        result.copy(other);
      }
      catch (CSSException ex)
      {
        throw new CSSException(CSSConsts.SSASqlErrOperBadTypes, new String[] { operErrName[operator], getClass().getName(), other.getClass().getName() });
      }
      double otherVal = result.m_value;
      if ((isNull()) || (result.isNull())) {
        result.setAsString(null);
      } else {
        switch (operator)
        {
        case OPERATOR_PLUS: 
          result.copy(plus(otherVal));
          break;
        case OPERATOR_MINUS: 
          result.copy(minus(otherVal));
          break;
        case OPERATOR_MULTIPLY: 
          result.copy(mul(otherVal));
          break;
        case OPERATOR_DIVIDE: 
          // When dividing by zero with bNoError set, the result keeps the copied divisor, so
          // it is zero rather than null.
          if (otherVal == 0.0D) {
            if (!bNoError) {
              throw new CSSException(CSSConsts.SSASqlErrDivideByZero);
            }
          } else {
            result.copy(div(otherVal));
          }
          break;
        }
      }
      return result;
    }
    // All other operators are handled by the base class.
    return super.operate(operator, other, bIgnoreCase, bNoError);
  }
  
  @Override
  public void setAsFormattedString(String value, String pref)
    throws CSSException
  {
    // An empty input makes the datum null and zero without raising an error.
    m_bNull = CSSUtilities.isEmpty(value);
    if (m_bNull)
    {
      m_value = 0.0D;
      return;
    }
    char[] valueParsed = new char[NUMBER_MAX_BUFLEN];
    boolean bDigit = false;
    int parsedPtr = 0;
    int valuePtr = 0;
    int prefPtr = 0;
    
    CSSString decimal = new CSSString(getDispDecimal());
    CSSString separator = new CSSString(getDispSeparator());
    // Input as long as the parse buffer or longer is rejected up front, because every copied
    // character needs a slot in valueParsed.
    if (value.length() >= NUMBER_MAX_BUFLEN)
    {
      m_value = 0.0D;
      m_bNull = true;
      setError(true);
      throw new CSSException(CSSConsts.SSASqlErrInvalAssign);
    }
    // Only the first occurrence of the currency symbol is removed. With an empty symbol, indexOf
    // returns 0 and the string is rebuilt unchanged.
    int currPos = value.indexOf(m_dispCurrSymbol);
    if (currPos != -1) {
      value = value.substring(0, currPos) + value.substring(currPos + m_dispCurrSymbol.length(), value.length());
    }
    currPos = value.indexOf('-');
    int openParenPos = value.indexOf('(');
    int closeParenPos = value.indexOf(')');
    // A '-', '(' or ')' anywhere marks the number negative, and the first occurrence of each is
    // removed. For "($1,234.50)" with "." and "," as separators, the parsed text becomes
    // "-1234.50".
    if ((currPos != -1) || (openParenPos != -1) || (closeParenPos != -1))
    {
      valueParsed[(parsedPtr++)] = '-';
      if (currPos != -1) {
        value = value.substring(0, currPos) + value.substring(currPos + 1, value.length());
      }
      if (openParenPos != -1)
      {
        currPos = value.indexOf('(');
        value = value.substring(0, currPos) + value.substring(currPos + 1, value.length());
      }
      if (closeParenPos != -1)
      {
        currPos = value.indexOf(')');
        value = value.substring(0, currPos) + value.substring(currPos + 1, value.length());
      }
    }
    // skip leading characters up to the first digit or decimal separator
    while ((valuePtr < value.length()) && (!isdigit(value.charAt(valuePtr)))
      && (decimal.compareNoCase(value.substring(valuePtr), decimal.getLength()) != 0)) {
      valuePtr++;
    }
    // Digits are copied as they are, a locale decimal separator becomes '.', group separators and
    // spaces are skipped, and any other character ends the number.
    while (valuePtr < value.length()) {
      if (isdigit(value.charAt(valuePtr)))
      {
        bDigit = true;
        while ((valuePtr < value.length()) && (isdigit(value.charAt(valuePtr)))) {
          valueParsed[(parsedPtr++)] = value.charAt(valuePtr++);
        }
      }
      else if (decimal.compareNoCase(value.substring(valuePtr), decimal.getLength()) == 0)
      {
        valueParsed[(parsedPtr++)] = '.';
        valuePtr += decimal.getLength();
      }
      else if (separator.getLength() > 0 && separator.compareNoCase(value.substring(valuePtr), separator.getLength()) == 0)
      {
        valuePtr += separator.getLength();
      }
      else
      {
        if (value.charAt(valuePtr) != ' ') {
          break;
        }
        valuePtr++;
      }
    }
    if (!bDigit)
    {
      m_value = 0.0D;
      m_bNull = true;
      setError(true);
      throw new CSSException(CSSConsts.SSASqlErrInvalAssign);
    }
    // trailing characters must all appear in pref and be followed by no further digits
    while ((valuePtr < value.length()) && (!isdigit(value.charAt(valuePtr))))
    {
      if (pref.indexOf(value.charAt(valuePtr)) == -1) {
        prefPtr++;
      }
      valuePtr++;
    }
    // Parsing succeeds only if every trailing non-digit appeared in pref and no digit follows
    // them; otherwise the datum becomes null, flagged and throws.
    if ((valuePtr >= value.length()) && (prefPtr == 0))
    {
      setAsString(new String(valueParsed, 0, parsedPtr));
      return;
    }
    m_value = 0.0D;
    m_bNull = true;
    setError(true);
    throw new CSSException(CSSConsts.SSASqlErrInvalAssign);
  }
  
  /**
   * Only digits, '+', '-' and '.' are kept, so "1,234.5" parses as 1234.5. Text that still fails
   * to parse, such as "abc" filtered to "", becomes 0.0 but is not null.
   */
  @Override
  public void setAsString(String value)
    throws CSSException
  {
    m_bNull = CSSUtilities.isEmpty(value);
    double tempVal = 0.0D;
    if (m_bNull)
    {
      m_value = 0.0D;
    }
    else
    {
      String valueParsed = new String();
      try
      {
        int valuePtr = 0;
        while (valuePtr < value.length())
        {
          char curchar = value.charAt(valuePtr++);
          switch (curchar)
          {
          case '0': 
          case '1': 
          case '2': 
          case '3': 
          case '4': 
          case '5': 
          case '6': 
          case '7': 
          case '8': 
          case '9': 
          case '-': 
          case '.': 
          case '+': 
            valueParsed += curchar;
            break;
          }
        }
        tempVal = Double.valueOf(valueParsed).doubleValue();
      }
      catch (NumberFormatException ex)
      {
        tempVal = 0.0D;
      }
      setValue(tempVal);
    }
  }
  
  public double getValue()
  {
    return m_value;
  }
  
  /**
   * Takes the other number's value and marks this one non-null, whatever the null state of the
   * source.
   */
  public void setValue(CSSNumber other)
  {
    m_bNull = false;
    m_value = other.getValue();
  }
  
  public void setValue(double value)
  {
    m_bNull = false;
    m_value = value;
  }
  
  public void negate()
  {
    m_bNull = false;
    m_value = (-m_value);
  }
  
  public void increment()
  {
    m_bNull = false;
    m_value += 1.0D;
  }
  
  public void decrement()
  {
    m_bNull = false;
    m_value -= 1.0D;
  }
  
  /**
   * plus, minus, mul and div return fresh instances and leave this value unchanged; operate relies
   * on this to build its result.
   */
  public CSSNumber plus(double other)
  {
    return new CSSNumber(m_value + other);
  }
  
  public CSSNumber minus(double other)
  {
    return new CSSNumber(m_value - other);
  }
  
  public CSSNumber mul(double other)
  {
    return new CSSNumber(m_value * other);
  }
  
  public CSSNumber div(double other)
  {
    return new CSSNumber(m_value / other);
  }
  
  /**
   * add, subtract, multiply and divide change this value in place and clear the null flag. divide
   * performs plain double division, so a zero divisor gives an infinite value or NaN.
   */
  public void add(double other)
  {
    m_bNull = false;
    m_value += other;
  }
  
  public void subtract(double other)
  {
    m_bNull = false;
    m_value -= other;
  }
  
  public void multiply(double other)
  {
    m_bNull = false;
    m_value *= other;
  }
  
  public void divide(double other)
  {
    m_bNull = false;
    m_value /= other;
  }
  
  public int getScale()
  {
    return m_scale;
  }
  
  public void setScale(int scale)
  {
    m_scale = scale;
  }
  
  private static final boolean isdigit(char ch)
  {
    return Character.isDigit(ch);
  }
  
  public String toString()
  {
    return "CSSNumber [m_value=" + m_value + ",currSymbol=" + m_dispCurrSymbol + "]";
  }
}
