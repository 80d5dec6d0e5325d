/*
 * Defines the SQLite schema for the app's cook database and fills in its starting rows, through
 * Android's SQLiteOpenHelper. The constructor fixes the file name and schema version. The
 * framework then calls onCreate when the file has no tables yet, or onUpgrade when the stored
 * version is lower than SCHEMA. Table names are package-private constants and column names are
 * public constants, so other classes build their queries from the same strings used here. onCreate
 * creates twenty-six tables, each keyed by an autoincrement _id column, and seeds one row into six
 * of them. onUpgrade drops those same twenty-six tables and rebuilds them by calling onCreate.
 */
package ru.norvilio.norvilio.cook;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds no state besides the constants, so any number of instances over the same file see the same
 * schema; the framework opens the file lazily on the first getReadableDatabase or
 * getWritableDatabase call, and that call is what runs onCreate or onUpgrade.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Version handed to SQLiteOpenHelper and stored in the file. Raising it makes the next open of
	 * an existing file run onUpgrade, which here throws away all data. Setting it lower than an
	 * installed version makes the framework's default onDowngrade throw, so the database will not
	 * open.
	 */
	private static final int SCHEMA = 19;
	/**
	 * Changing the file name makes the helper create a new empty database beside the old one
	 * rather than migrating it.
	 */
	private static final String DATABASE_NAME = "cook.db";
	
	/**
	 * Table names. Several values differ from their constant names, for example ZAKAZ maps to
	 * "zabor" and NUMERATOR to "numer", so queries must use the constants, not guesses from the
	 * names.
	 */
	static final String CMENU = "cmenu";
	static final String TCARD = "tcard";
	static final String INGRAD = "ingrad";
	static final String PRODUCT = "product";
	static final String MAKE = "make";
	static final String SMENA = "smena";
	static final String NUMERATOR = "numer";
	static final String PERSONAL = "personal";
	static final String SETTS = "sets";
	static final String EQUIPMENT = "equipment";
	static final String TIMESTAMP = "tstamp";
	static final String PLAN = "menuplan";
	static final String SMENAPROD="smenaprod";
	static final String ZAKAZ = "zabor";
	static final String SELLERS = "sellers";
	static final String SELPRICE = "selprice";
	static final String MOOVER = "moover";
	static final String MITEM = "mitem";
	static final String ROBJEKT = "robjekt";
	static final String RITEM = "ritem";
	static final String REMAKE = "remake";
	static final String RMAKEITEM = "remitem";
	static final String BASKET = "basket";
	static final String SKLAD = "sklad";
	static final String SITEM = "sitem";
	static final String ENDDATES = "enddates";
	
	/**
	 * The null CursorFactory selects the default cursor type; nothing touches the file until a
	 * database is requested from this helper.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, SCHEMA);
	}

	/**
	 * Runs only when the file has no version yet, inside a transaction the framework opens, so if
	 * any statement below throws, none of the tables or seed rows are kept. The column constants
	 * are declared after this method, but as compile-time constant strings they can be used here
	 * regardless of order.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// Every table uses the name _id for an INTEGER PRIMARY KEY AUTOINCREMENT column, which is
		// the name CursorAdapter requires, and AUTOINCREMENT means a deleted id is never handed
		// out again.
		db.execSQL("CREATE TABLE " + CMENU + " (" + C_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + C_CATID
				+ " INTEGER, " + C_CAT + " TEXT, " + C_POS + " INTEGER, "
				+ C_PHOT + " TEXT); ");

		// T_PHOTO and C_PHOT both hold "phot"; this causes no clash because column names only need
		// to be unique within one table.
		db.execSQL("CREATE TABLE " + TCARD + " (" + T_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + T_IDPROD
				+ " INTEGER, " + T_NPROD + " TEXT, " + T_PHOTO + " TEXT, "
				+ T_INSTR + " TEXT, " + T_TCOOK + " INTEGER, " + T_OUTL
				+ " INTEGER, " + T_UNIT + " TEXT, " + T_LOWL + " INTEGER, "
				+ T_IDCARD + " INTEGER, " + T_IDCAT + " INTEGER, " + T_COOK
				+ " TEXT); ");

		// No FOREIGN KEY clauses appear anywhere in this schema, so SQLite accepts an idprod or
		// idcard value that points at no row; keeping references valid is up to the code that
		// writes them.
		db.execSQL("CREATE TABLE " + INGRAD + " (" + I_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + I_IDCARD
				+ " INTEGER, " + I_IDPROD + " INTEGER, " + I_COL
				+ " INTEGER, " + I_NET + " INTEGER); ");

		db.execSQL("CREATE TABLE " + PRODUCT + " (" + P_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + P_IDPROD
				+ " INTEGER, " + P_PROD + " TEXT, " + P_COL_MIN
				+ " INTEGER, " + P_UNIT + " TEXT, " + P_TIP + " TEXT, "
				+ P_COL_WROFF + " INTEGER, " + P_COL_INVENTAR + " INTEGER, "
				+ P_COL_PROD + " INTEGER, " + P_INVENTAR + " INTEGER, "
				+ P_KARTA + " INTEGER, " + P_ELAPSED + " INTEGER); ");

		db.execSQL("CREATE TABLE " + MAKE + " (" + M_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + M_DATE + " TEXT, "
				+ M_IDPERS + " INTEGER, " + M_NUMBER + " INTEGER, "
				+ M_IDPROD + " INTEGER, " + M_COL + " INTEGER); ");

		// Dates in this table are TEXT, so their format is whatever the writer stores; the seed
		// row below uses the string '0' in both date columns.
		db.execSQL("CREATE TABLE " + SMENA + " (" + SM_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + SM_NUMBER
				+ " INTEGER, " + SM_OPEN_DATE + " TEXT, " + SM_CLOSE_DATE
				+ " TEXT, " + SM_IDPERS + " INTEGER); ");
		// Seeds shift number 0 with '0' dates and personnel index 4. The value 4 is the same one
		// seeded into NUMERATOR and PERSONAL below, so all three starting rows refer to the same
		// index.
		db.execSQL("INSERT INTO " 
				+ SMENA + " (" + SM_NUMBER + ", " + SM_OPEN_DATE + ", " + SM_CLOSE_DATE + ", " + SM_IDPERS + ") VALUES (0, '0', '0', 4);");

		// NUMERATOR is kept as a single row of counters; on a fresh table the seed below gets _id
		// 1.
		db.execSQL("CREATE TABLE " + NUMERATOR + " (" + N_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + N_SMENA
				+ " INTEGER, " + N_IDPERS + " INTEGER, " + N_MAKE
				+ " INTEGER, " + N_SELLER_SELECT + " INTEGER, "+ N_MOOVER_SELECT + " INTEGER, "+ N_SKLAD_SELECT + " INTEGER); ");
		// All counters start at 0 and the personnel index at 4. Code that reads this row before
		// any insert therefore finds values rather than an empty cursor.
		db.execSQL("INSERT INTO " 
				+ NUMERATOR + " (" + N_SMENA + ", " + N_IDPERS + ", " + N_MAKE + ", " + N_SELLER_SELECT + ", " + N_MOOVER_SELECT + ", " + N_SKLAD_SELECT + ") VALUES (0, 4, 0, 0, 0, 0);");

		db.execSQL("CREATE TABLE " + PERSONAL + " (" + PE_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + PE_LOGIN
				+ " TEXT, " + PE_PASSWORD + " TEXT, " + PE_POST + " TEXT, "
				+ PE_FNAME + " TEXT, " + PE_LNAME + " TEXT" + ", " + PE_IDPERS + " INTEGER); ");
		// The only account present after creation or upgrade; its password column receives the
		// fixed literal exactly as written here, and its idpers is 4.
		db.execSQL("INSERT INTO " 
				+ PERSONAL + " (" + PE_LOGIN + ", " + PE_PASSWORD + ", " + PE_POST + ", " + PE_FNAME + ", " + PE_LNAME + ", " + PE_IDPERS + ") VALUES ('Администратор', '81dc9bdb52d04dc20036dbd8313ed055', '11', 'Имя', 'Фамилия', 4);");

		// Settings are kept as one row with twelve data columns, mixing TEXT and INTEGER.
		db.execSQL("CREATE TABLE " + SETTS + " (" + S_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + S_PHONE
				+ " TEXT, " + S_BODY + " TEXT, " + S_CODE + " TEXT, " + S_CID
				+ " TEXT" + ", " + S_PRINTER + " INTEGER" + ", " + S_NAME
				+ " TEXT" + ", " + S_SKLAD + " INTEGER" + ", " + S_TICKET
				+ " INTEGER" + ", " + S_CHECK + " INTEGER" + ", " + S_ORDLIST
				+ " INTEGER" + ", " + S_CAFENAME + " TEXT" + ", " + S_CASHIP
				+ " TEXT" + ");");
		// The value list must stay in the same order as the column list: twelve columns and twelve
		// values. Quoted literals go to TEXT columns and bare numbers to INTEGER ones, for example
		// S_PRINTER gets 1 and S_SKLAD gets 0.
		db.execSQL("INSERT INTO " 
				+ SETTS + " (" + S_PHONE + ", " + S_BODY + ", " + S_CODE + ", " + S_CID + ", " + S_PRINTER + ", " + S_NAME + ", " + S_SKLAD 
				+ ", " + S_TICKET + ", " + S_CHECK + ", " + S_ORDLIST + ", " + S_CAFENAME + ", " + S_CASHIP + ") VALUES ('+7', '0', '1', '1', 1, '1', 0, 0, 0, 0, 'Ромашка', '0');");

		// Address and port are TEXT columns, so a port is kept as a string and must be parsed by
		// whoever opens the connection.
		db.execSQL("CREATE TABLE " + EQUIPMENT + " (" + E_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + E_INDEX
				+ " INTEGER, " + E_TIP + " INTEGER, " + E_NAME + " TEXT, "
				+ E_INTERFECE + " TEXT, " + E_ADDRESS + " TEXT" + ", " + E_PORT + " TEXT" + ", " + E_SKLAD + " INTEGER); ");
		// Seeds one device row with E_INDEX 1, E_TIP 0 and E_SKLAD 0; its E_INDEX of 1 is the same
		// value seeded into S_PRINTER above.
		db.execSQL("INSERT INTO " 
				+ EQUIPMENT + " (" + E_INDEX + ", " + E_TIP + ", " + E_NAME + ", " + E_INTERFECE + ", " + E_ADDRESS + ", " + E_PORT + ", " + E_SKLAD + ") VALUES (1, 0, 'Принтер', '0','192.168.1.201','9100',0);");

		// A DATETIME column gets NUMERIC affinity in SQLite, so text that looks like a number is
		// converted when stored.
		db.execSQL("CREATE TABLE " + TIMESTAMP + " (" + TM_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + TM_STAMP
				+ " DATETIME); ");
		// Because of that affinity the seed '0' is stored as the integer 0, not the text '0'; a
		// reader calling getString gets "0" either way, but typeof() reports integer.
		db.execSQL("INSERT INTO " 
				+ TIMESTAMP + " (" + TM_STAMP + ") VALUES ('0');");

		// From this table on, nothing is seeded, so each remaining table starts empty after both
		// creation and upgrade.
		db.execSQL("CREATE TABLE " + PLAN + " (" + PL_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + PL_IDPROD + " INTEGER, "
				+ PL_COL + " INTEGER); ");
		db.execSQL("CREATE TABLE " + SMENAPROD + " (" + SP_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + SP_SMENA + " INTEGER, "
				+ SP_IDPROD + " INTEGER, " + SP_IN + " INTEGER); ");
		// The table constant is ZAKAZ but the stored table name is "zabor".
		db.execSQL("CREATE TABLE " + ZAKAZ + " (" + Z_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + Z_IDPROD + " INTEGER, "
				+ Z_COL + " INTEGER, " + Z_ZAKAZ + " INTEGER); ");
		// Document dates here are TEXT, so sorting by SR_DATEDOC is string order and only matches
		// date order if the writer uses a fixed-width year-first format.
		db.execSQL("CREATE TABLE " + SELLERS + " (" + SR_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + SR_SID + " INTEGER, "
				+ SR_NAME + " TEXT, " + SR_PHONE + " TEXT, " + SR_NUMDOC + " TEXT, "
				+ SR_DATEDOC + " TEXT); ");
		// The money and quantity columns have INTEGER affinity. A value such as 12.5 is still
		// stored as REAL with its fraction, while 12.0 is stored as the integer 12.
		db.execSQL("CREATE TABLE " + SELPRICE + " (" + SLP_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + SLP_SID + " INTEGER, "
				+ SLP_PID + " INTEGER, " + SLP_NAME + " TEXT, " + SLP_PRICE + " INTEGER, " + SLP_PRICECOL + " INTEGER, " + SLP_COL + " INTEGER, " + SLP_SUMMA + " INTEGER, " + SLP_RDATE + " DATETIME" + "); ");
		// MV_NAME and MI_NAME both hold "mname", one in this table and one in the next.
		db.execSQL("CREATE TABLE " + MOOVER + " (" + MV_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + MV_MID + " INTEGER, "
				+ MV_NAME + " TEXT, " + MV_PHONE + " TEXT); ");
		db.execSQL("CREATE TABLE " + MITEM + " (" + MI_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + MI_MID + " INTEGER, "
				+ MI_PID + " INTEGER, " + MI_NAME + " TEXT, " + MI_COL + " INTEGER); ");
		// ROBJEKT, RITEM, REMAKE and RMAKEITEM each have an "idrem" column through their own
		// constants; any join between them is done by the callers, since the schema declares no
		// link.
		db.execSQL("CREATE TABLE " + ROBJEKT + " (" + R_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + R_IDREM + " INTEGER, "
				+ R_NAME + " TEXT, " + R_IDPROD + " INTEGER, " + R_COL  + " INTEGER); ");
		db.execSQL("CREATE TABLE " + RITEM + " (" + RI_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + RI_IDREM + " INTEGER, "
				+ RI_IDPROD + " INTEGER, " + RI_COL + " INTEGER); ");
		// Same column layout as MAKE plus RM_IDREM, and RM_DATE is TEXT like M_DATE.
		db.execSQL("CREATE TABLE " + REMAKE + " (" + RM_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + RM_DATE + " TEXT, "
				+ RM_IDPERS + " INTEGER, "
				+ RM_IDREM + " INTEGER, "
				+ RM_NUMBER + " INTEGER, "
				+ RM_IDPROD + " INTEGER, " + RM_COL + " INTEGER); ");
		db.execSQL("CREATE TABLE " + RMAKEITEM + " (" + RMI_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + RMI_IDREM + " INTEGER, "
				+ RMI_IDPROD + " INTEGER, " + RMI_COL + " INTEGER); ");
		// B_PRODUCT, B_OPTION_ID and B_ORDER are TEXT. A number bound into them is stored as text,
		// for example 42 becomes '42', so ORDER BY on these columns sorts as strings, with '10'
		// before '9'.
		db.execSQL("CREATE TABLE " + BASKET + " (" + B_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + B_PRODUCT + " TEXT, "
				+ B_NAME + " TEXT, "
				+ B_OPTION_ID + " TEXT, "
				+ B_OPTION + " TEXT, "
				+ B_PORTION + " INTEGER, "
				+ B_UNIT + " TEXT, "
				+ B_AMOUNT + " INTEGER, "
				+ B_TIME + " INTEGER, "
				+ B_ORDER + " TEXT, "
				+ B_SKLAD + " INTEGER, "
				+ B_INDEX + " INTEGER, "
				+ B_LINDEX + " INTEGER, "
				+ B_STATUS + " INTEGER, "
				+ B_WAITER + " TEXT, "
				+ B_ELAPSED + " INTEGER); ");
		// SL_MLIST keeps a whole list in one TEXT column; its format is set only by the code that
		// writes it.
		db.execSQL("CREATE TABLE " + SKLAD + " (" + SL_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + SL_SID + " INTEGER, "
				+ SL_NAME + " TEXT, " + SL_MLIST + " TEXT); ");
		// SI_COL holds "mcol", the same column name MI_COL uses in MITEM.
		db.execSQL("CREATE TABLE " + SITEM + " (" + SI_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + SI_SID + " INTEGER, "
				+ SI_PID + " INTEGER, " + SI_COL + " INTEGER); ");
		db.execSQL("CREATE TABLE " + ENDDATES + " (" + EN_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + EN_PID + " INTEGER, "
				+ EN_COL + " INTEGER); ");
	}

	/**
	 * Ignores oldVersion and newVersion: any version increase drops every table and rebuilds it.
	 * All stored rows are lost, and only the six seed rows from onCreate come back.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// The drop list has to name every table onCreate creates. A table left off would still
		// exist, and its plain CREATE TABLE (no IF NOT EXISTS) would then fail, rolling back the
		// whole upgrade.
		db.execSQL("DROP TABLE IF EXISTS " + CMENU);
		db.execSQL("DROP TABLE IF EXISTS " + TCARD);
		db.execSQL("DROP TABLE IF EXISTS " + INGRAD);
		db.execSQL("DROP TABLE IF EXISTS " + PRODUCT);
		db.execSQL("DROP TABLE IF EXISTS " + MAKE);
		db.execSQL("DROP TABLE IF EXISTS " + SMENA);
		db.execSQL("DROP TABLE IF EXISTS " + NUMERATOR);
		db.execSQL("DROP TABLE IF EXISTS " + PERSONAL);
		db.execSQL("DROP TABLE IF EXISTS " + SETTS);
		db.execSQL("DROP TABLE IF EXISTS " + EQUIPMENT);
		db.execSQL("DROP TABLE IF EXISTS " + TIMESTAMP);
		db.execSQL("DROP TABLE IF EXISTS " + PLAN);
		db.execSQL("DROP TABLE IF EXISTS " + SMENAPROD);
		db.execSQL("DROP TABLE IF EXISTS " + ZAKAZ);
		db.execSQL("DROP TABLE IF EXISTS " + SELLERS);
		db.execSQL("DROP TABLE IF EXISTS " + SELPRICE);
		db.execSQL("DROP TABLE IF EXISTS " + MOOVER);
		db.execSQL("DROP TABLE IF EXISTS " + MITEM);
		db.execSQL("DROP TABLE IF EXISTS " + ROBJEKT);
		db.execSQL("DROP TABLE IF EXISTS " + RITEM);
		db.execSQL("DROP TABLE IF EXISTS " + REMAKE);
		db.execSQL("DROP TABLE IF EXISTS " + RMAKEITEM);
		db.execSQL("DROP TABLE IF EXISTS " + BASKET);
		db.execSQL("DROP TABLE IF EXISTS " + SKLAD);
		db.execSQL("DROP TABLE IF EXISTS " + SITEM);
		db.execSQL("DROP TABLE IF EXISTS " + ENDDATES);
		// Must come after all the drops. It runs in the same framework transaction, so if it fails
		// the file keeps its old tables and old version.
		onCreate(db);
	}

	// Элемент - id
	public static final String C_ID = "_id";
	// Код группы
	public static final String C_CATID = "catid";
	// Категория
	public static final String C_CAT = "cat";
	// Позиция в списке
	public static final String C_POS = "cpos";
	// Фото
	public static final String C_PHOT = "phot";

	// Элемент - id
	public static final String T_ID = "_id";
	// Код блюда
	public static final String T_IDPROD = "idprod";
	// Название блюда
	public static final String T_NPROD = "nprod";
	// Фото
	public static final String T_PHOTO = "phot";
	// Описание
	public static final String T_INSTR = "instr";
	// Время приготовления
	public static final String T_TCOOK = "tcook";
	// Выход
	public static final String T_OUTL = "outl";
	// Индекс единицы измерения граммы/мл/шт
	public static final String T_UNIT = "unit";
	// Миннимальный ПЗ
	public static final String T_LOWL = "lowl";
	// Индекс техкарты
	public static final String T_IDCARD = "idcard";
	// Индекс категории ПОС
	public static final String T_IDCAT = "idcat";
	// Технология приготовления
	public static final String T_COOK = "cooking";

	// Элемент - id
	public static final String I_ID = "_id";
	// Индекс техкарты
	public static final String I_IDCARD = "idcard";
	// Индекс продукта
	public static final String I_IDPROD = "idprod";
	// Вес брутто
	public static final String I_COL = "col";
	// Вес нетто
	public static final String I_NET = "net";

	// Элемент - id
	public static final String P_ID = "_id";
	// Индекс продукта
	public static final String P_IDPROD = "idprod";
	// Название продукта
	public static final String P_PROD = "prod";
	// Минимальный ПЗ
	public static final String P_COL_MIN = "colmin";
	// Индекс единицы измерения
	public static final String P_UNIT = "unit";
	// Тип полуфабрикат/расходник
	public static final String P_TIP = "tip";
	// Списание со склада
	public static final String P_COL_WROFF = "colw";
	// Выполнено по инвентаризации
	public static final String P_COL_INVENTAR = "coli";
	// Произведено с начала заступления на смену
	public static final String P_COL_PROD = "colp";
	// Дата последней инвентаризации
	public static final String P_INVENTAR = "invent";
	// Номер карты хранения
	public static final String P_KARTA = "karta";
	// Номер принтера
	public static final String P_ELAPSED = "elp";

	// Элемент - id
	public static final String M_ID = "_id";
	// Дата производства
	public static final String M_DATE = "mdate";
	// Индекс работника
	public static final String M_IDPERS = "idpers";
	// Номрер документа
	public static final String M_NUMBER = "ndoc";
	// Индекс продукта
	public static final String M_IDPROD = "idprod";
	// Количество
	public static final String M_COL = "col";

	// Элемент - id
	public static final String MI_ID = "_id";
	// id семейства производства
	public static final String MI_MID = "sid";
	// id продукта
	public static final String MI_PID = "pid";
	// Наименование продукта
	public static final String MI_NAME = "mname";
	// Количество
	public static final String MI_COL = "mcol";

	// Элемент - id
	public static final String SL_ID = "_id";
	// id семейства производства
	public static final String SL_SID = "sid";
	// Наименование семейства
	public static final String SL_NAME = "sname";
	// Список продуктов
	public static final String SL_MLIST = "mlist";

	// Элемент - id
	public static final String MV_ID = "_id";
	// id семейства производства
	public static final String MV_MID = "mid";
	// Наименование продукта
	public static final String MV_NAME = "mname";
	// Телефон исполнителя
	public static final String MV_PHONE = "mphone";

	// Элемент - id
	public static final String SP_ID = "_id";
	// Номер смены
	public static final String SP_SMENA = "smena";
	// Продукт
	public static final String SP_IDPROD = "prod";
	// Передач в смену
	public static final String SP_IN = "spin";

	// Элемент - id
	public static final String Z_ID = "_id";
	// Индекс продукта
	public static final String Z_IDPROD = "idprod";
	// Мин. ПЗ
	public static final String Z_COL = "col";
	// Заказ
	public static final String Z_ZAKAZ = "zak";

	// Элемент - id
	public static final String SR_ID = "_id";
	// Идентификатор продавца
	public static final String SR_SID = "sid";
	// Наименоваение
	public static final String SR_NAME = "sname";
	// Телефон
	public static final String SR_PHONE = "sphone";
	// Документ
	public static final String SR_NUMDOC = "numdoc";
	// Дата документа
	public static final String SR_DATEDOC = "datedoc";

	// Элемент - id
	public static final String SLP_ID = "_id";
	// Поставщик
	public static final String SLP_SID = "sid";
	// Продукт
	public static final String SLP_PID = "pid";
	// Наименование продукта
	public static final String SLP_NAME = "spname";
	// Цена
	public static final String SLP_PRICE = "sprice";
	// Количество упаковок
	public static final String SLP_PRICECOL = "spricecol";
	// Количество
	public static final String SLP_COL = "scol";
	// Стоимость
	public static final String SLP_SUMMA = "ssumma";
	// Дата поступления
	public static final String SLP_RDATE = "rdate";

	// Элемент - id
	public static final String SM_ID = "_id";
	// Номер смены
	public static final String SM_NUMBER = "nsmen";
	// Дата открытия смены
	public static final String SM_OPEN_DATE = "odate";
	// Дата закрытия смены
	public static final String SM_CLOSE_DATE = "cdate";
	// Индекс табельного номера
	public static final String SM_IDPERS = "idpers";

	// Элемент - id
	public static final String N_ID = "_id";
	// Номер смены
	public static final String N_SMENA = "smena";
	// Индекс работника
	public static final String N_IDPERS = "pers";
	// Номер документа произведенной продукции
	public static final String N_MAKE = "nmake";
	// Номер документа поставщика
	public static final String N_SELLER_SELECT = "sseller";
	// Индекс перемещения
	public static final String N_MOOVER_SELECT = "moover";
	// Номер склада
	public static final String N_SKLAD_SELECT = "sklad";

	// Элемент - id
	public static final String PE_ID = "_id";
	// Табельный номер
	public static final String PE_IDPERS = "idpers";
	// Логин
	public static final String PE_LOGIN = "login";
	// Пароль
	public static final String PE_PASSWORD = "passw";
	// Должность
	public static final String PE_POST = "post";
	// Имя
	public static final String PE_FNAME = "fname";
	// Фамилие
	public static final String PE_LNAME = "lname";

	// Элемент - id
	public static final String E_ID = "_id";
	// Индекс оборудования
	public static final String E_INDEX = "ind";
	// Тип оборудования
	public static final String E_TIP = "tip";
	// Наименование оборудования
	public static final String E_NAME = "eqname";
	// Интерфейс подключения
	public static final String E_INTERFECE = "interf";
	// Адрес оборудования IP
	public static final String E_ADDRESS = "addr";
	// Порт для USB подключения
	public static final String E_PORT = "port";
	// Номер склада
	public static final String E_SKLAD = "sklad";

	// Элемент - id
	public static final String S_ID = "_id";
	// Телефонный номер
	public static final String S_PHONE = "phone";
	// Структура документа
	public static final String S_BODY = "body";
	// Код подключения
	public static final String S_CODE = "code";
	// Параметры чека
	public static final String S_CID = "cid";
	// Номер принтера чеков, посадочное
	public static final String S_PRINTER = "print";
	// Название заведения
	public static final String S_NAME = "pname";
	// Номер склада
	public static final String S_SKLAD = "sklad";
	// Билеты
	public static final String S_TICKET = "ticket";
	// Чек
	public static final String S_CHECK = "scheck";
	// Создание заказов
	public static final String S_ORDLIST = "ords";
	// Название заведения
	public static final String S_CAFENAME = "cname";
	// Индекс работы с кассой
	public static final String S_CASHIP = "caship";

	// Элемент - id
	public static final String PL_ID = "_id";
	// Индекс продукта
	public static final String PL_IDPROD = "idprod";
	// План закупа
	public static final String PL_COL = "col";

	// Элемент - номер включения время
	public static final String TM_ID = "_id";
	// Временная метка
	public static final String TM_STAMP = "stamp";

	// Элемент - id
	public static final String RI_ID = "_id";
	// Индекс рецепта
	public static final String RI_IDREM = "idrem";
	// Индекс продукта
	public static final String RI_IDPROD = "idprod";
	// Количество
	public static final String RI_COL = "col";

	// Элемент - id
	public static final String R_ID = "_id";
	// Индекс рецепта
	public static final String R_IDREM = "idrem";
	// Наименоваение рецепта
	public static final String R_NAME = "iname";
	// Индекс продукта
	public static final String R_IDPROD = "idprod";
	// Количество
	public static final String R_COL = "col";

	// Элемент - id
	public static final String RMI_ID = "_id";
	// Индекс рецепта
	public static final String RMI_IDREM = "idrem";
	// Индекс продукта
	public static final String RMI_IDPROD = "idprod";
	// Количество
	public static final String RMI_COL = "col";

	// Элемент - id
	public static final String RM_ID = "_id";
	// Дата производства
	public static final String RM_DATE = "mdate";
	// Индекс работника
	public static final String RM_IDPERS = "idpers";
	// Индекс рецепта
	public static final String RM_IDREM = "idrem";
	// Номрер документа
	public static final String RM_NUMBER = "ndoc";
	// Индекс продукта
	public static final String RM_IDPROD = "idprod";
	// Количество
	public static final String RM_COL = "col";

	// Элемент - id
	public static final String B_ID = "_id";
	// Код продукта или категории
	public static final String B_PRODUCT = "pid";
	// Имя продукта
	public static final String B_NAME = "pname";
	// ID опции
	public static final String B_OPTION_ID = "optid";
	// опция
	public static final String B_OPTION = "opt";
	// Порция
	public static final String B_PORTION = "port";
	// Единицы измерения
	public static final String B_UNIT = "unit";
	// Количество
	public static final String B_AMOUNT = "col";
	// Время
	public static final String B_TIME = "time";
	// ID заказа
	public static final String B_ORDER = "ordid";
	// Номер склада
	public static final String B_SKLAD = "sklad";
	// Индекс позиции
	public static final String B_INDEX = "bind";
	// Индекс позиции для кухни
	public static final String B_LINDEX = "blind";
	// Статус 0 - проверен, 1 - в работе, 2 - хранение, 3 - процедура оплаты
	public static final String B_STATUS = "status";
	// Официант
	public static final String B_WAITER = "waiter";
	// Прошедшее время
	public static final String B_ELAPSED = "elaps";

	// Элемент - id
	public static final String SI_ID = "_id";
	// id семейства расходов
	public static final String SI_SID = "sid";
	// id продукта
	public static final String SI_PID = "pid";
	// Количество
	public static final String SI_COL = "mcol";
	
	// Элемент - id
	public static final String EN_ID = "_id";
	// id продукта
	public static final String EN_PID = "pid";
	// Количество
	public static final String EN_COL = "col";
}
