/*
 * Static helpers sit between screens and the local database adapters for cities, transactions,
 * zones, owners, payment options, plates and park history. Most methods take the shared monitor
 * AppData.syncLock, create a fresh adapter, open it, run one query or write, and close it before
 * leaving the lock, so database work from different threads runs one call at a time. Some lookups
 * chain separate locked calls, such as transaction to zone to owner, so a chain as a whole is not
 * atomic. A few methods read or update shared AppData fields such as lastSelectedCity,
 * lastSelectedCityID and lastSessionRequestCall.
 */
package lt.renvobex.mcity.palanga.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import syrelix.Parking.MyApplication;
import syrelix.Parking.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import lt.renvobex.mcity.palanga.model.CityInfo;
import lt.renvobex.mcity.palanga.model.Choice;
import lt.renvobex.mcity.palanga.model.GeoPoint;
import lt.renvobex.mcity.palanga.model.ListItem;
import lt.renvobex.mcity.palanga.model.NamedItem;
import lt.renvobex.mcity.palanga.model.PaymentOption;
import lt.renvobex.mcity.palanga.model.Vehicle;
import lt.renvobex.mcity.palanga.model.Zone;
import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.config.ServerUrls;
import lt.renvobex.mcity.palanga.database.CityAdapter;
import lt.renvobex.mcity.palanga.database.NumberAdapter;
import lt.renvobex.mcity.palanga.database.OwnerAdapter;
import lt.renvobex.mcity.palanga.database.PaymentAdapter;
import lt.renvobex.mcity.palanga.database.PaymentTypeAdapter;
import lt.renvobex.mcity.palanga.database.TransactionAdapter;
import lt.renvobex.mcity.palanga.database.TransactionAdapter2;
import lt.renvobex.mcity.palanga.database.ZoneAdapter;
import lt.renvobex.mcity.palanga.sort.ItemComparator;
import lt.renvobex.mcity.palanga.transaction.Transaction;

public   class ParkingData {

  /**
   * Reads columns 0, 1 and 2 of every city row into CityInfo objects. An empty cursor fails
   * moveToFirst, so the list stays empty. The list is then reordered and filtered by
   * sortCitiesByName.
   */
  public static ArrayList<CityInfo> getAllCities( Context context ) {
    ArrayList<CityInfo> result = new ArrayList<>();
    synchronized ( AppData.syncLock ) {
      CityAdapter dba = new CityAdapter( context );
      dba.open();
      Cursor c = dba.queryCities();
      if ( c.moveToFirst() ) {
        do {
          result.add( new CityInfo( c.getString( 0 ), c.getString( 1 ), c.getInt( 2 ) ) );
        } while ( c.moveToNext() );
      }
      // The cursor is closed before its adapter, while the lock is still held.
      c.close();
      dba.close();
    }
    // Sorting only touches the in-memory list, so it runs after the lock is released.
    return sortCitiesByName( result, context );
  }

  /**
   * Output order follows this fixed array of localized names, not database order. A stored city
   * whose name matches none of the seven strings is dropped. For example, stored rows [Kaunas,
   * Vilnius, X] give [Vilnius, Kaunas]. Names are compared with the current locale's string
   * resources, so stored names must equal those strings exactly.
   */
  private static ArrayList<CityInfo> sortCitiesByName( ArrayList<CityInfo> unsortedCities, Context context ) {
    ArrayList<CityInfo> sortedCities = new ArrayList<>();
    String[] cityNames = new String[] {
      context.getString( R.string.city_vilnius ),
      context.getString( R.string.city_kaunas ),
      context.getString( R.string.city_klaipeda ),
      context.getString( R.string.city_siauliai ),
      context.getString( R.string.city_panevezys ),
      context.getString( R.string.city_palanga ),
      context.getString( R.string.city_trakai )
    };

    for ( int i = 0; i < cityNames.length; i++ ) {
      CityInfo city = findCityByName( cityNames[i], unsortedCities );
      if ( city != null ) {
        sortedCities.add( city );
      }
    }
    return sortedCities;
  }

  /**
   * Linear scan that returns the first CityInfo with an equal name, so if two rows share a name
   * only the first is kept. Returns null when there is no match.
   */
  private static CityInfo findCityByName( String cityName, ArrayList<CityInfo> unsortedCities ) {
    CityInfo cityItem = null;
    for ( Iterator<CityInfo> it = unsortedCities.iterator(); it.hasNext(); ) {
      cityItem = it.next();
      if ( cityItem.cityName.equals( cityName ) )
        return cityItem;
    }
    return null;
  }

  /**
   * Deletes the transaction stored under the fixed id "tutorialTransaction".
   */
  public static void clearTutorialFlag( Context context ) {
    synchronized ( AppData.syncLock ) {
      TransactionAdapter2 dba = new TransactionAdapter2( context );
      dba.open();
      dba.removeTransaction( "tutorialTransaction" );
      dba.close();
    }
  }

  public static void saveTransaction( Context context, Transaction transaction ) {
    synchronized ( AppData.syncLock ) {
      TransactionAdapter2 dba = new TransactionAdapter2( context );
      dba.open();
      dba.saveTransaction( transaction );
      dba.close();
    }
  }

  /**
   * The empty list created above is replaced by whatever the adapter returns, so callers get the
   * adapter's list object.
   */
  public static ArrayList<Transaction> getTransactions( Context context, boolean regOnly ) {
    ArrayList<Transaction> result = new ArrayList<Transaction>();
    synchronized ( AppData.syncLock ) {
      TransactionAdapter2 dba = new TransactionAdapter2( context );
      dba.open();
      result = dba.getActiveTransactions( regOnly );
      dba.close();
    }
    return result;
  }

  @SuppressWarnings( "unused" )
  public static ArrayList<Transaction> getActiveSmartTransactions( Context context, boolean regOnly ) {
    ArrayList<Transaction> result = new ArrayList<Transaction>();
    synchronized ( AppData.syncLock ) {
      TransactionAdapter2 dba = new TransactionAdapter2( context );
      dba.open();
      result = dba.getActiveSmartTransactions( regOnly );
      dba.close();
    }
    return result;
  }

  /**
   * Counts by loading the full active list and taking its size. regOnly is passed through as in
   * getTransactions.
   */
  public static int countTransactions( Context context, boolean regOnly ) {
    ArrayList<Transaction> result = new ArrayList<Transaction>();
    synchronized ( AppData.syncLock ) {
      TransactionAdapter2 dba = new TransactionAdapter2( context );
      dba.open();
      result = dba.getActiveTransactions( regOnly );
      dba.close();
    }
    return result.size();
  }

  /**
   * Always queries with regOnly set to false. The value is read into a local so the adapter can be
   * closed before the return inside the lock.
   */
  public static boolean hasSmartTransaction( Context context ) {
    synchronized ( AppData.syncLock ) {
      TransactionAdapter2 dba = new TransactionAdapter2( context );
      dba.open();
      boolean hasSmartTr = dba.hasActiveSmartTransactions( false );
      dba.close();
      return hasSmartTr;
    }
  }

  public static Transaction getTransactionByPlate( Context context, String plate ) {
    Transaction result = null;
    synchronized ( AppData.syncLock ) {
      TransactionAdapter2 dba = new TransactionAdapter2( context );
      dba.open();
      result = dba.findByPlate( plate );
      dba.close();
    }
    return result;
  }

  public static Transaction getTransactionById( Context context, String transactionID ) {
    Transaction result = null;
    synchronized ( AppData.syncLock ) {
      TransactionAdapter2 dba = new TransactionAdapter2( context );
      dba.open();
      result = dba.findById( transactionID );
      dba.close();
    }
    return result;
  }

  public static void saveTransactionCoordinates( Context context, String transacionID, GeoPoint cords ) {
    synchronized ( AppData.syncLock ) {
      TransactionAdapter2 dba = new TransactionAdapter2( context );
      dba.open();
      dba.updateCoordinates( transacionID, cords );
      dba.close();
    }
  }

  /**
   * Delegates to the adapter's stopTransaction with the given time, not a plain timestamp setter.
   */
  public static void updateTransactionTimestamp( Context context, Transaction transaction, long timeStamp ) {
    synchronized ( AppData.syncLock ) {
      TransactionAdapter2 dba = new TransactionAdapter2( context );
      dba.open();
      dba.stopTransaction( transaction, timeStamp );
      dba.close();
    }
  }

  /**
   * Passes the cutoff time to the adapter's expireTransactions.
   */
  public static void deleteTransactionsBefore( Context context, long timeStamp ) {
    synchronized ( AppData.syncLock ) {
      TransactionAdapter2 dba = new TransactionAdapter2( context );
      dba.open();
      dba.expireTransactions( timeStamp );
      dba.close();
    }
  }

  /**
   * Passes the owner list to the adapter's removeSmsTransactions.
   */
  public static void deleteTransactionsForOwners( Context context, ArrayList<String> owners ) {
    synchronized ( AppData.syncLock ) {
      TransactionAdapter2 dba = new TransactionAdapter2( context );
      dba.open();
      dba.removeSmsTransactions( owners );
      dba.close();
    }
  }

  public static Transaction getLastTransaction( Context context ) {
    Transaction result = null;
    synchronized ( AppData.syncLock ) {
      TransactionAdapter2 dba = new TransactionAdapter2( context );
      dba.open();
      result = dba.getLastTransaction();
      dba.close();
    }
    return result;
  }

  /**
   * Resolves transaction, then its zone, then that zone's owner, each through its own locked call.
   * Returns an empty string as soon as any step yields null.
   */
  public static String getTransactionOwnerName( Context context, String transactionID ) {
    Transaction transaction = getTransactionById( context, transactionID );
    if ( transaction == null ) {
      return "";
    }
    Zone zone = getZoneById( context, transaction.zoneId );
    if ( zone == null ) {
      return "";
    }
    NamedItem owner = getOwner( context, zone.ownerId );
    return owner == null ? "" : owner.name;
  }

  public static String getZoneOwnerName( Context context, String zoneId ) {
    Zone zone = getZoneById( context, zoneId );
    if ( zone == null ) {
      return "";
    }
    NamedItem owner = getOwner( context, zone.ownerId );
    return owner == null ? "" : owner.name;
  }

  /**
   * Same chain as getZoneOwnerName, but returns the owner's id field instead of its name.
   */
  public static String getZoneOwnerCode( Context context, String zoneId ) {
    Zone zone = getZoneById( context, zoneId );
    if ( zone == null ) {
      return "";
    }
    NamedItem owner = getOwner( context, zone.ownerId );
    return owner == null ? "" : owner.id;
  }

  public static NamedItem getOwner( Context context, String ownerId ) {
    NamedItem result = null;
    synchronized ( AppData.syncLock ) {
      OwnerAdapter dba = new OwnerAdapter( context );
      dba.open();
      result = dba.findOwner( ownerId );
      dba.close();
    }
    return result;
  }

  /**
   * Uses AppData.lastSelectedCityID as it stands at call time, read while the lock is held.
   */
  public static ArrayList<Zone> getZonesForSelectedCity( Context context ) {
    ArrayList<Zone> result = null;
    synchronized ( AppData.syncLock ) {
      ZoneAdapter dba = new ZoneAdapter( context );
      dba.open();
      result = dba.getZonesForCity( AppData.lastSelectedCityID );
      dba.close();
    }
    return result;
  }

  /**
   * Builds a CityInfo for each row in turn and resets it to null on a mismatch. If the loop ends
   * without a break, or the cursor is empty, null is returned.
   */
  public static CityInfo getCityById( Context context, String cityId ) {
    CityInfo city = null;
    synchronized ( AppData.syncLock ) {
      CityAdapter dba = new CityAdapter( context );
      dba.open();
      Cursor c = dba.queryCities();
      if ( c.moveToFirst() ) {
        do {
          city = new CityInfo( c.getString( 0 ), c.getString( 1 ), c.getInt( 2 ) );
          if ( city.cityId.equals( cityId ) ) {
            break;
          }
          city = null;
        } while ( c.moveToNext() );
      }
      c.close();
      dba.close();
    }
    return city;
  }

  /**
   * Same scan as getCityById, matching on cityName instead of cityId.
   */
  public static CityInfo getCityByName( Context context, String cityName ) {
    CityInfo city = null;
    synchronized ( AppData.syncLock ) {
      CityAdapter dba = new CityAdapter( context );
      dba.open();
      Cursor c = dba.queryCities();
      if ( c.moveToFirst() ) {
        do {
          city = new CityInfo( c.getString( 0 ), c.getString( 1 ), c.getInt( 2 ) );
          if ( city.cityName.equals( cityName ) ) {
            break;
          }
          city = null;
        } while ( c.moveToNext() );
      }
      c.close();
      dba.close();
    }
    return city;
  }

  /**
   * Merges bank entries with payment types. Banks are sorted with ItemComparator. Each payment
   * type that no bank references becomes a standalone PaymentOption with id "-1" and the type's
   * title and id. These standalone entries come first, in type order, followed by all banks. For
   * example, types [A, B] with banks only of type B give [option for A, banks of B...].
   */
  public static ArrayList<PaymentOption> getPaymentMethods( Context context ) {
    ArrayList<PaymentOption> allPayments = null;
    synchronized ( AppData.syncLock ) {
      PaymentAdapter dba = new PaymentAdapter( context );
      dba.open();
      ArrayList<PaymentOption> banks = dba.getBanks();
      Collections.sort( banks, new ItemComparator() );
      dba.close();
      PaymentTypeAdapter dbaPaymentTypes = new PaymentTypeAdapter( context );
      dbaPaymentTypes.open();
      ArrayList<  Choice > paymentTypes = dbaPaymentTypes.getPayments();
      dbaPaymentTypes.close();
      allPayments = new ArrayList<PaymentOption>();
      for ( Choice type : paymentTypes ) {
        boolean fountType = false;
        for ( PaymentOption payment : banks ) {
          if ( payment.paymentTypeId.equals( type.id ) ) {
            fountType = true;
            break;
          }
        }
        if ( !fountType ) {
          allPayments.add( new PaymentOption( "-1", type.title, type.id ) );
        }
      }
      allPayments.addAll( banks );
    }
    return allPayments;
  }

  public static ArrayList<Zone> getAllZones( Context context ) {
    ArrayList<Zone> result = null;
    synchronized ( AppData.syncLock ) {
      ZoneAdapter dba = new ZoneAdapter( context );
      dba.open();
      result = dba.getAllZones();
      dba.close();
    }
    return result;
  }

  public static Zone getZoneById( Context context, String id ) {
    Zone result = null;
    synchronized ( AppData.syncLock ) {
      ZoneAdapter dba = new ZoneAdapter( context );
      dba.open();
      result = dba.getZoneById( id );
      dba.close();
    }
    return result;
  }

  /**
   * Column 0 becomes the plate label and columns 1 and 2 the two int fields of Vehicle.
   * getPlatesByRecency reads the same columns but from getRecentNumbers.
   */
  public static ArrayList<Vehicle> getPlates( Context context ) {
    synchronized ( AppData.syncLock ) {
      ArrayList<Vehicle> array = new ArrayList<>();
      NumberAdapter dba = new NumberAdapter( context );
      dba.open();
      Cursor c = dba.getNumbers();
      if ( c.moveToFirst() ) {
        do {
          array.add( new Vehicle( c.getString( 0 ), c.getInt( 1 ), c.getInt( 2 ) ) );
        } while ( c.moveToNext() );
      }
      c.close();
      dba.close();
      return array;
    }
  }

  public static ArrayList<Vehicle> getPlatesByRecency( Context context ) {
    synchronized ( AppData.syncLock ) {
      ArrayList<Vehicle> array = new ArrayList<>();
      NumberAdapter dba = new NumberAdapter( context );
      dba.open();
      Cursor c = dba.getRecentNumbers();
      if ( c.moveToFirst() ) {
        do {
          array.add( new Vehicle( c.getString( 0 ), c.getInt( 1 ), c.getInt( 2 ) ) );
        } while ( c.moveToNext() );
      }
      c.close();
      dba.close();
      return array;
    }
  }

  /**
   * Pure in-memory search with no database access. lastUsedPLate must be non-null, because equals
   * is called on it.
   */
  public static Vehicle findPlateByNumber( String lastUsedPLate, ArrayList<Vehicle> plateNumbers ) {
    for ( Iterator<Vehicle> it = plateNumbers.iterator(); it.hasNext(); ) {
      Vehicle vehicle = it.next();
      if ( lastUsedPLate.equals( vehicle.label ) ) {
        return vehicle;
      }
    }
    return null;
  }

  /**
   * Removes the plate's row from the number table.
   */
  public static void removePlate( Context context, Vehicle pl ) {
    synchronized ( AppData.syncLock ) {
      NumberAdapter dba = new NumberAdapter( context );
      dba.open();
      dba.removeNumber( pl.label );
      dba.close();
    }
  }

  /**
   * True when a stored row has this plate, the opposite of isPlateAvailable.
   */
  public static boolean plateExists( Context context, String number ) {
    synchronized ( AppData.syncLock ) {
      NumberAdapter dba = new NumberAdapter( context );
      dba.open();
      boolean result = !dba.isPlateAvailable( number );
      dba.close();
      return result;
    }
  }

  /**
   * Writes through insertNumber with the plate's label and active flag.
   */
  public static void updatePlate( Context context, Vehicle pl ) {
    synchronized ( AppData.syncLock ) {
      NumberAdapter dba = new NumberAdapter( context );
      dba.open();
      dba.insertNumber( pl.label, pl.active );
      dba.close();
    }
  }

  /**
   * Scans the recent-numbers cursor and stops at the first row whose column 0 equals name. If no
   * row matches, the result stays null.
   */
  public static Vehicle getPlateByName( Context context, String name ) {
    synchronized ( AppData.syncLock ) {
      Vehicle result = null;
      NumberAdapter dba = new NumberAdapter( context );
      dba.open();
      Cursor c = dba.getRecentNumbers();
      if ( c.moveToFirst() ) {
        do {
          if ( c.getString( 0 ).equals( name ) ) {
            result = new Vehicle( c.getString( 0 ), c.getInt( 1 ), c.getInt( 2 ) );
            break;
          }
        } while ( c.moveToNext() );
      }
      c.close();
      dba.close();
      return result;
    }
  }

  /**
   * Brings stored plate flags in line with current transactions. The first pass inserts an ACTIVE
   * row for any transaction plate that is not stored yet. The second pass recomputes every stored
   * plate's flag and writes only when it differs. For example, a plate stored INACTIVE with a
   * status-1 transaction becomes ACTIVE, and a plate stored ACTIVE with no transaction becomes
   * INACTIVE.
   */
  public static void syncPlateStatuses( Context context ) {
    List<Transaction> transactions = getTransactions( context, false );
    if ( transactions != null ) {
      synchronized ( AppData.syncLock ) {
        NumberAdapter dba = new NumberAdapter( context );
        dba.open();
        for ( int i = 0; i < transactions.size(); i++ ) {
          String number = transactions.get( i ).plateNumber;
          if ( dba.isPlateAvailable( number ) ) {
            dba.insertNumber( number, Vehicle.ACTIVE );
          }
        }
        // getPlates locks AppData.syncLock again. Java monitors are reentrant, so this succeeds
        // while the lock is already held, and it opens a second NumberAdapter. Because it runs
        // after the inserts, plates inserted above are included in this list.
        ArrayList<Vehicle> numbers = getPlates( context );
        for ( int i = 0; i < numbers.size(); i++ ) {
          boolean isActive = false;
          for ( int j = 0; j < transactions.size(); j++ ) {
            Logger.warning( "debug", "PlateName: " + numbers.get( i ).label + " vs " + transactions.get( j ).plateNumber + " status: " + transactions.get( j ).status + " is Active: " + numbers.get( i ).active );
            if ( numbers.get( i ).label.equals( transactions.get( j ).plateNumber ) ) {
              // these transaction statuses keep the plate marked active
              if ( transactions.get( j ).status == 1 ||
                   transactions.get( j ).status == 4 || transactions.get( j ).status == 2
                   || transactions.get( j ).status == 0 ) {
                isActive = true;
                break;
              }
            }
          }
          Logger.warning( "debug", "PlateName: " + numbers.get( i ).label + " vs  is Active: " + numbers.get( i ).active );
          if ( isActive && numbers.get( i ).active == Vehicle.INACTIVE ) {
            dba.updateActive( numbers.get( i ).label, Vehicle.ACTIVE );
          } else if ( !isActive && numbers.get( i ).active == Vehicle.ACTIVE ) {
            dba.updateActive( numbers.get( i ).label, Vehicle.INACTIVE );
          }
        }
        dba.close();
      }
    }
  }

  public static String getPlatesString( Context context ) {
    synchronized ( AppData.syncLock ) {
      NumberAdapter dba = new NumberAdapter( context );
      dba.open();
      String platesStr = dba.getPlatesString();
      dba.close();
      return platesStr;
    }
  }

  public static void setPlateAutoPayment( Context context, String plateNumber, int autoPayment ) {
    synchronized ( AppData.syncLock ) {
      NumberAdapter dba = new NumberAdapter( context );
      dba.open();
      dba.setAutoPayment( plateNumber, autoPayment );
      dba.close();
    }
  }

  /**
   * Maps a localized city name to a fixed int code, or -1 when nothing matches. The Palanga string
   * is not in this chain, so it also yields -1.
   */
  public static int getCityCode( Context context, String cityName ) {
    return cityName.equals( context.getString( R.string.city_vilnius ) ) ? 0
        : cityName.equals( context.getString( R.string.city_kaunas ) ) ? 1
        : cityName.equals( context.getString( R.string.city_siauliai ) ) ? 3
        : cityName.equals( context.getString( R.string.city_klaipeda ) ) ? 2
        : cityName.equals( context.getString( R.string.city_trakai ) ) ? 5
        : cityName.equals( context.getString( R.string.city_panevezys ) ) ? 4 : -1;
  }

  /**
   * Reads the plates_number column through the application-wide database object rather than an
   * adapter. Rows come in the order given by the query's ORDER BY string.
   */
  public static ArrayList<String> getPlateNumbers() {

    ArrayList<String> plates = new ArrayList<String>();

    Cursor cursor = MyApplication.getInstance().getDatabase().query( "plates", "ORDER BY plates_number" );

    while ( cursor.moveToNext() ) {
      // getColumnIndex is looked up again on every row.
      String platesNumber = cursor.getString( cursor.getColumnIndex( "plates_number" ) );
      plates.add( platesNumber );
    }
    cursor.close();
    return plates;
  }

  /**
   * Exact negation of isMainCity, and it also reads AppData.lastSelectedCity.
   */
  public static boolean isNotPrimaryCity( Context context ) {
    return !AppData.lastSelectedCity.equals( context.getString( R.string.city_palanga ) ) &&
           !AppData.lastSelectedCity.equals( context.getString( R.string.city_vilnius ) );
  }

  /**
   * The package is chosen only from substrings of url: either marker substring selects the first
   * name, and anything else selects the second.
   */
  public static String getAppPackage( Context context, String url ) {
    return url.contains( "mtis" ) || url.contains( "m-transportas" ) ? "sisp.parking" : "itero.mcity.parking";
  }

  /**
   * Adds the UUID's int hash code to the current millisecond time as a long, turns the sum into a
   * decimal string and passes it to Encoder.encode. For example, a hash of 5 at time 1000 gives
   * "1005" before encoding.
   */
  public static String generateRandomId() {
    UUID randomNumber = UUID.randomUUID();
    long currentTime = System.currentTimeMillis();
    return Encoder.encode( "" + ( randomNumber.hashCode() + currentTime ) );
  }

  public static String buildSmsBody( String sms, String planeNum, boolean isReminderOn ) {
    // Every %VAN% in the template becomes the plate text, and the %REMIND% placeholder is then
    // replaced with an empty string.
    String smsbody = sms.replace( "%VAN%", planeNum );
    if ( isReminderOn ) {
      smsbody = smsbody.replace( "%REMIND%", "" );
    } else {
      smsbody = smsbody.replace( "%REMIND%", "" );
    }
    return smsbody;
  }

  @SuppressWarnings( "unused" )
  public static void logIntentExtras( Intent intent ) {
    Bundle bundle = intent.getExtras();
    if ( bundle != null ) {
      Set<String> keys = bundle.keySet();
      Iterator<String> it = keys.iterator();
      Log.e( "debug", "Dumping Intent start" );
      while ( it.hasNext() ) {
        String key = it.next();
        Log.e( "debug", "[" + key + "=" + bundle.get( key ) + "]" );
      }
      Log.e( "debug", "Dumping Intent end" );
    }
  }

  public static boolean isMainCity( Context context ) {
    return AppData.lastSelectedCity.equals( context.getString( R.string.city_vilnius ) ) ||
           AppData.lastSelectedCity.equals( context.getString( R.string.city_palanga ) );
  }

  public static ArrayList<ListItem> getParkHistory( Context context ) {
    ArrayList<ListItem> result = new ArrayList<ListItem>();
    synchronized ( AppData.syncLock ) {
      TransactionAdapter dba = new TransactionAdapter( context );
      dba.open();
      ArrayList<ListItem> parkHistoryList = dba.getRecords();
      dba.close();
      return parkHistoryList;
    }
  }

  /**
   * Builds one history record from a transaction. The city name comes from the transaction, or
   * from ServerUrls by owner id when it is null. Zone name and color come from the stored zone; if
   * there is none, the name is empty and the transaction's own color is used. Status is "1" or "0"
   * from the stored plate's active flag, and empty when the plate is unknown. Cost and duration
   * are stored as empty strings.
   */
  public static void saveParkHistory( Context context, Transaction t ) {
    String transactionId = t.id;
    String cityName = "";
    if ( t.cityName != null ) {
      cityName = t.cityName;
    } else {
      cityName = ServerUrls.cityNameForOwnerId( context, t.ownerId );
    }
    String zoneName = "";
    String zoneColor = "";
    Zone zone = getZoneById( context, t.zoneId );
    if ( zone != null ) {
      zoneName = zone.name;
      zoneColor = zone.color;
    } else {
      zoneColor = t.zoneColor;
    }
    String plate = "";
    String parkStatus = "";
    Vehicle pl = getPlateByName( context, t.plateNumber );
    if ( pl != null ) {
      plate = pl.label;
      if ( pl.active == Vehicle.ACTIVE ) {
        parkStatus = "1";
      } else {
        parkStatus = "0";
      }
    }
    String parkingCost = "";
    String parkingDuration = "";
    // All lookups above take and release the lock on their own, so only the write itself is
    // guarded here.
    synchronized ( AppData.syncLock ) {
      TransactionAdapter dba = new TransactionAdapter( context );
      dba.open();
      dba.saveRecord( new ListItem( transactionId, cityName, zoneName, zoneColor, plate, t.startTimeSeconds,
        parkingCost, parkingDuration, t.transactionType, parkStatus ) );
      dba.close();
    }
  }

  /**
   * Same test as isMainCity, but on the given name instead of AppData.lastSelectedCity.
   */
  public static boolean isVilniusOrPalanga( Context context, String cityName ) {
    return cityName.equals( context.getString( R.string.city_vilnius ) ) ||
           cityName.equals( context.getString( R.string.city_palanga ) );
  }

  /**
   * countTransactions locks the same monitor again, which the reentrant lock allows. The limit is
   * 14,400,000 ms. With no active transactions, a last call at T and now at T+3h returns false,
   * while T+5h stores the new time, saves AppData and returns true.
   */
  public static boolean refreshCityDataIfStale( Context context ) {
    synchronized ( AppData.syncLock ) {
      boolean refreshed = false;
      // refresh when transactions are active or the last refresh is older than four hours
      if ( countTransactions( context, false ) > 0 ||
           System.currentTimeMillis() > AppData.lastSessionRequestCall + 4 * 3600000 ) {
        AppData.lastSessionRequestCall = System.currentTimeMillis();
        AppData.saveAppData( context );
        refreshed = true;
      }
      return refreshed;
    }
  }
}
