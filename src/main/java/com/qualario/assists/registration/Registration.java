package com.qualario.assists.registration;

import com.qualario.assists.util.RegistrationUtility;

import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;

/**
 * This class handles the generation, entry, and validation of application Registration Codes.
 * </p>
 *
 * 75 bits = AgsBase32(
 *    4 bits: rc version
 *    8 bits: product id
 *    6 bits: product options
 *    4 bits: product version
 *    8 bits: number users
 *   15 bits: expiration days
 *    5 bits: registration options (demo, networked, local)
 *   10 bits: sequence number
 *   15 bits: parity
 * ) => 15 (base 32) chars, preconditioned with the customer name
 *    Chars: abcdefghjklmnopqrstuvwxyz2346789
 */
public class Registration {
  // Bit numbers for misc registration options
  public static final int DEMO_BIT      = 0;
  public static final int NETWORK_BIT   = 1;
  public static final int LOCAL_BIT     = 2;

  public static final int CODE_LENGTH   =    15;  // num of regcode chars -- DO NOT CHANGE!!!!!!
  public static final int CODE_BITS     = 74;
  public static final long MILLISECS_PER_HOUR = 60L*60L*1000L;
  public static final long MILLISECS_PER_DAY  = 24L*MILLISECS_PER_HOUR;
  public static final long DAY_ZERO_MILLISECS = 946706400000L;        //  01/01/2000 12:00AM CST
  public static final String BASE_32_CHARS    = "abcdefghjklmnopqrstuvwxyz2346789";
  public static final byte[] PHRASE_BYTES = "allYourBaseAreBelongToUs".toLowerCase().getBytes();

  // Valid registration
  protected String customer        =  "";
  protected int rc_version         =   0;  //  4 bits
  protected int product_id         =   0;  //  8 bits
  protected int product_options    =   0;  //  6 bits
  protected int product_version    =   0;  //  4 bits
  protected int number_users       =   0;  //  8 bits
  protected int expiration_days    =   0;  // 15 bits
  protected int registration_options=  0;  //  5 bits
  protected int sequence_number    =   0;  // 10 bits

  // true if this is a valid registration
  protected boolean valid_code = false;


  /**
   * Create a new regcode
   */
  public Registration(int rc_version,
                      int product_id,
                      int product_options,
                      int product_version,
                      int number_users,
                      int expiration_days,
                      int registration_options,
                      int sequence_number) {
    this.rc_version           = rc_version;
    this.product_id           = product_id;
    this.product_options      = product_options;
    this.product_version      = product_version;
    this.number_users         = number_users;
    this.expiration_days      = expiration_days;
    this.registration_options = registration_options;
    this.sequence_number      = sequence_number;

    valid_code = true;
  }

  /**
   * Load a registration code
   */
  public Registration(BitSet bits) {
    valid_code = false;  // assume invalid

    // check bit count
    if (bits.size() >= CODE_LENGTH) {
      // XOR clear for parity check
      BitSet bs = bits.get(  0, 15);
      bs.xor(bits.get( 15, 30));
      bs.xor(bits.get( 30, 45));
      bs.xor(bits.get( 45, 60));
      bs.xor(bits.get( 60, 75));

      if (bs.isEmpty()) {
        valid_code            = true;
        rc_version            = intFromBits(bits,  0,  4);
        product_id            = intFromBits(bits,  4,  8);
        product_options       = intFromBits(bits, 12,  6);
        product_version       = intFromBits(bits, 18,  4);
        number_users          = intFromBits(bits, 22,  8);
        expiration_days       = intFromBits(bits, 30, 15);
        registration_options  = intFromBits(bits, 45,  5);
        sequence_number       = intFromBits(bits, 50, 10);
      }
    }
  }


  /**
   * Creates an empty, invalid registration.
   */
  protected Registration() {
  }


  public boolean isValid() {
    return valid_code;
  }

  public boolean isDemoMode() {
    return getRegistrationOptionsBit(DEMO_BIT);
  }

  public boolean isNetworked() {
    return getRegistrationOptionsBit(NETWORK_BIT);
  }

  public boolean isLocal() {
    return getRegistrationOptionsBit(LOCAL_BIT);
  }

  public boolean isBoth() {
    return isLocal() && isNetworked();
  }


  public String getCustomer() {
    return customer;
  }
  public int getRegistrationCodeVersion() {
    return rc_version;
  }
  public int getProductId() {
    return product_id;
  }
  public int getProductOptions() {
    return product_options;
  }
  public boolean getProductOptionsBit(int bitNum) {
    return RegistrationUtility.getIntBit(product_options, bitNum);
  }
  public int getRegistrationOptions() {
    return registration_options;
  }
  public boolean getRegistrationOptionsBit(int bitNum) {
    return RegistrationUtility.getIntBit(registration_options, bitNum);
  }
  public int getProductVersion() {
    return product_version;
  }
  public int getNumberUsers() {
    return number_users;
  }
  public int getExpirationDays() {
    return expiration_days;
  }
  public int getSequenceNumber() {
    return sequence_number;
  }

  public Calendar getExpirationCalendar() {
    Calendar cal = Calendar.getInstance();
    cal.setTime(getExpirationDate());
    return cal;
  }

  // helper method to get the expiration date
  // (which is really getExpirationDate at midnight [12:00 AM]).
  public Date getExpirationDate() {
    return setToMidnight(new Date(DAY_ZERO_MILLISECS + (expiration_days*MILLISECS_PER_DAY)));
  }


  public int getDaysUntilExpires(Date date) {
    if (getExpirationDays() < 1) {
      // <= 0 means never expires, so return huge
      return Integer.MAX_VALUE;

    } else {
      // get difference in milliseconds at midnight
      long millis = getExpirationDate().getTime() - setToMidnight(date).getTime();

      // determine full days difference
      int days = (int)(millis / MILLISECS_PER_DAY);

      // handle any DST offset error (23 hours off)
      millis = millis % MILLISECS_PER_DAY;
      if (Math.abs(millis) == (MILLISECS_PER_DAY - MILLISECS_PER_HOUR)) {
        days += (millis > 0) ? 1 : -1;
      }

      return days;
    }
  }

  public void setRegistrationCodeVersion(int version) {
    this.rc_version = version;
  }
  public void setProductId(int id) {
    this.product_id = id;
  }
  public void setProductOptions(int options) {
    this.product_options = options;
  }
  public void setProductOptionsBit(int bitNum, boolean on) {
    product_options = RegistrationUtility.setIntBit(product_options, bitNum, on);
  }
  public void setRegistrationOptions(int options) {
    this.registration_options = options;
  }
  public void setRegistrationOptionsBit(int bitNum, boolean on) {
    registration_options = RegistrationUtility.setIntBit(registration_options, bitNum, on);
  }
  public void setProductVersion(int version) {
    this.product_version = version;
  }
  public void setNumberUsers(int users) {
    this.number_users = users;
  }
  public void setExpirationDays(int days) {
    this.expiration_days = days;
  }
  public void setDemoMode(boolean demo_mode) {
    setRegistrationOptionsBit(DEMO_BIT, demo_mode);
  }
  public void setNetworked(boolean network) {
    setRegistrationOptionsBit(NETWORK_BIT, network);
  }
  public void setLocal(boolean local) {
    setRegistrationOptionsBit(LOCAL_BIT, local);
  }
  public void setCustomer(String customer) {
    this.customer = customer;
  }

  public void setExpirationCalendar(Calendar cal) {
    setExpirationDate(cal.getTime());
  }

  public void setExpirationDate(Date date) {
    // make sure expire date is rounded to midnight
    date = setToMidnight(date);

    // calculate days since day 0
    long millis = date.getTime() - DAY_ZERO_MILLISECS;
    expiration_days = (int)(millis / MILLISECS_PER_DAY);

    // if has remainder, then not equal to midnight, roll to next day
    if (millis % MILLISECS_PER_DAY != 0) {
      expiration_days++;
    }
  }


  //----------------------------------------------------------------------------
  // Generator Methods


  /**
   * Get bits of registration parameters only -- use getCode to get customized regcode.
   */
  public BitSet getBits() {
    BitSet bits = new BitSet(CODE_BITS);

    // PARAMETER BITS
    setBits(bits, rc_version            ,  0,  4);
    setBits(bits, product_id            ,  4,  8);
    setBits(bits, product_options       , 12,  6);
    setBits(bits, product_version       , 18,  4);
    setBits(bits, number_users          , 22,  8);
    setBits(bits, expiration_days       , 30, 15);
    setBits(bits, registration_options  , 45,  5);
    setBits(bits, sequence_number       , 50, 10);

    // PARITY BITS (15 bits)
    BitSet bs = bits.get(  0, 15);
    bs.xor(bits.get( 15, 30));
    bs.xor(bits.get( 30, 45));
    bs.xor(bits.get( 45, 60));
    bs.xor(bits.get( 60, 75));

    // set parity bits
    for (int i=0; i<15; i++) {
      bits.set(60 + i, bs.get(i));
    }

    return bits;
  }


  /**
   * Gets the 15 char reg code (uppercase, without dashes) for the actual code.
   */
  public String getCode() {
    // get customer name bits for preconditioning the registration bits
    BitSet bits = fixCustomer(customer);

    // get code x customer
    bits.xor(getBits());

    return bitsToString(bits);
  }

  /**
   * Returns the customer and code as a tab separated custID + regCode pair.
   */
  public String toString(boolean encrypted) {
    return encrypted ? RegistrationUtility.encrypt(customer) + '\t' + RegistrationUtility.encrypt(getCode()) : toString();
  }
  public String toString() {
    return  "rc_version=" + rc_version +
            " product_id=" + product_id +
            " product_options=" + product_options +
            " product_version=" + product_version +
            " number_users=" + number_users +
            " expiration_days=" + expiration_days +
            " registration_options=" + registration_options +
            " sequence_number=" + sequence_number +
            " valid=" + isValid() +
            " demo=" + isDemoMode() +
            " networked=" + isNetworked() +
            " local=" + isLocal();
  }


  //----------------------------------------------------------------------------
  // UTILITY METHODS


  /**
   * Simple dump of bitset to console for debugging.
   */
  public static void dumpBitSet(BitSet bits) {
    for (int i=0; i<bits.length(); i++) {
      System.out.print(bits.get(i) ? '1' : '0');
    }
    System.out.print("\r\n");
  }


  public static Registration getRegistration(String customer, String code, boolean encrypted) {
    // check params
    if (customer != null && code != null && customer.length() >= 1 && code.length() >= CODE_LENGTH) {
      if (encrypted) {
        customer = RegistrationUtility.decrypt(customer);
        code     = RegistrationUtility.decrypt(code);
      }

      // get customer name bits for preconditioning the registration bits
      BitSet bits = fixCustomer(customer);

      // XOR with the bits from the reg code given
      code = clean(code);  // just in case, lowercase and remove misread chars
      bits.xor(stringToBits(code + "               ")); // pad to make sure 15 chars long

      // return the result
      Registration reg = new Registration(bits);
      reg.setCustomer(customer);  // make sure it's stored
      return reg;

    // error!
    } else {
      return new Registration();
    }
  }
  public static Registration getRegistration(String customer, String code) {
    return getRegistration(customer, code, false);
  }

  /**
   * Get a Registration from an encrypted, tab separated (custID, regCode) pair.
   * See getRegistration(String,String,boolean).
   */
  public static Registration getRegistration(String reg) {
    int i;
    if (reg != null && (i = reg.indexOf("\t")) > -1 && i <= reg.length() - CODE_LENGTH) {
      return getRegistration(reg.substring(0,i), reg.substring(i+1), true);
    } else {
      return new Registration();
    }
  }

  /**
   * Allow customer to mis-type some things.  This does not MODIFY the code, just
   * clean it up before trying to decode it.
   */
  public static String clean(String s) {
      // lowercase (must be done first)
      s = s.toLowerCase();

      // reformat
      StringBuffer sb = new StringBuffer(CODE_LENGTH);
      char c;
      for (int i=0; i<s.length(); i++) {
        c = s.charAt(i);

        // cleanup character if necessary
        if (c == 'i' || c == '1') {
          c = 'l';
        } else if (c == '0') {
          c = 'o';
        } else if (c == '5') {
          c = 's';
        }

        // append char if in base32 set
        if (BASE_32_CHARS.indexOf(c) > -1) {
          sb.append(c);  // save char

          // stop if past max length
          if (sb.length() >= CODE_LENGTH) {
            break;
          }
        }
      }

      return sb.toString();
  }

  /**
   * Cleans up regcode by adding dashes in the appropriate places.
   *
   * @param s       string to be formatted
   * @param pad     true to pad with CODE_LENGTH '*' (use for partial regcodes)
   */
  public static String format(String s, boolean pad) {
    // correct some base32 mistakes and remove unneeded dashes
    s = clean(s).toUpperCase();

    // pad with '*' for partial regcodes
    if (pad) {
      s = s + "***************";
    }

    // reformat
    StringBuffer sb = new StringBuffer(17);
    for (int i=0; i<s.length(); i++) {
      // append char
      sb.append(s.charAt(i));

      // after 5th and 10th char, add a dash
      int len = sb.length();
      if (len == 5 || len == 11) {
        sb.append("-");

      // elseif max size
      } else if (len >= 17) {
        break;
      }
    }

    return sb.toString();
  }


  /**
   * Writes the lowest len bits of n into bits starting at index, most significant bit first.
   */
  public static void setBits(BitSet bits, int n, int index, int len) {
    for (int i=0; i<len; i++) {
      bits.set(index + i, (n & (int)Math.pow(2, len-i-1)) > 0);
    }
  }


  /**
   * Returns the integer value of the range of len bits from index.
   * @param  bits  BitSet  to use to determine integer value
   * @return int           Integer value of passed range of bits
   */
  public static int intFromBits(BitSet bits, int index, int len) {
    int n = 0;
    for (int i=0; i<len; i++) {
      if (bits.get(index + i)) n += (int)Math.pow(2, len-i-1);
    }
    return n;
  }


  /**
   * XOR the first CODE_LENGTH bytes of the lowercased customer name with PHRASE_BYTES
   * (phrase bytes alone past the end of the name) to get the preconditioning bitset.
   */
  protected static BitSet fixCustomer(String customer) {
    byte[] customerBytes = customer.toLowerCase().getBytes();
    int len = customerBytes.length;

    // combine customer and Phrase bytes into the BitSet, 8 bits each
    BitSet bits = new BitSet(CODE_BITS);
    for (int i=0; i<CODE_LENGTH; i++) {
      setBits(bits, i < len ? customerBytes[i] ^ PHRASE_BYTES[i] : PHRASE_BYTES[i],  i*8, 8);
    }

    return bits;
  }


  /**
   * Converts FixedLengthString to BitSet
   */
  public static BitSet stringToBits(String s) {
    BitSet bits = new BitSet(CODE_BITS);
    s = s.toLowerCase();
    for (int i=0; i<CODE_LENGTH; i++) {
      int n = BASE_32_CHARS.indexOf(s.charAt(i));
      setBits(bits, n, i*5, 5);
    }

    return bits;
  }

  /**
   * Converts BitSet to FixedLengthString
   */
  public static String bitsToString(BitSet bits) {
    StringBuffer buff = new StringBuffer(CODE_LENGTH);
    for (int i=0; i<CODE_LENGTH; i++) {
      int n= 0;
      for (int j=0; j<5; j++) {
        if (bits.get(i*5 + j)) n += (int)Math.pow(2, 4-j);
      }
      buff.append(BASE_32_CHARS.charAt(n));
    }

    return buff.toString().toUpperCase();
  }

  /**
   * Set the time to midnight (12:00AM) and set the milliseconds to 0.
   */
  protected static Date setToMidnight(Date date) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    cal.set(Calendar.HOUR_OF_DAY, 0);  // 12:00AM
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);

    return cal.getTime();
  }


  //----------------------------------------------------------------------------
  // Helper methods


  /**
   * Returns true if array of <code>Registration</code>'s contains a registration for at least one of the product id's passed.
   */
  public static boolean productFamilyHasRegistration(Registration[] regs, int[] productIds) {
    boolean isRegistered = false;
    if (regs != null && productIds != null) {
      boolean keepLooking = true;
      for (int i=0; i<regs.length && keepLooking; i++) {
        for (int j=0; j<productIds.length && keepLooking; j++) {
          if (regs[i].getProductId() == productIds[j]) {
            isRegistered = true;
            keepLooking = false;
          }
        }
      }
    }

    return isRegistered;
  }
}
