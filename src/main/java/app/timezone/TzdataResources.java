/*
 * Holds a fixed table of 475 named int constants inside the nested Raw class: one per timezone
 * data entry, with a zoneinfomap entry last. Nothing here runs. There are no methods and no
 * mutable state, so callers read a value by its qualified name, such as
 * TzdataResources.Raw.joda_time_android_tzdata_europe_london, and pass the number on. The values
 * climb by exactly one from 0x7f060001 to 0x7f0601db in the same order as the field names, which
 * are sorted as plain character strings. So the low sixteen bits of a value give its one-based
 * position in that list, and every field shares the upper part 0x7f06.
 */
package app.timezone;

/**
 * Serves only as a namespace for Raw. It is final and declares no fields or methods of its own. No
 * constructor is written, so Java supplies the implicit public no-argument one, but an instance
 * would carry no state. Every value is reached statically through the nested class.
 */
public final class TzdataResources {
    /**
     * A static nested class, so its fields need no TzdataResources instance;
     * TzdataResources.Raw.joda_time_android_tzdata_etc_utc yields 0x7f060167. Each field is public
     * static final with a literal initializer, which makes it a compile-time constant. The
     * compiler copies the number into each caller's class file instead of reading the field at run
     * time. A changed value therefore reaches a caller only after that caller is recompiled. For
     * the same reason, the fields can serve as case labels in a switch on an int.
     */
    public static final class Raw {
        /**
         * First entry of the sequence. Numbering starts at low part 0x0001, not 0x0000, so no
         * field holds 0x7f060000. In decimal this value is 2131099649, and the largest value here,
         * 0x7f0601db, is 2131100123. Both are below Integer.MAX_VALUE (2147483647), so every field
         * is a positive int and sign handling never arises. Because the values step by one with no
         * gaps or repeats, no two fields share a value. A reverse map from value to field name,
         * built for example by reflection over Raw's declared fields, therefore has no collisions.
         */
        public final static int joda_time_android_tzdata_africa_abidjan = 0x7f060001;
        public final static int joda_time_android_tzdata_africa_accra = 0x7f060002;
        public final static int joda_time_android_tzdata_africa_addis_ababa = 0x7f060003;
        public final static int joda_time_android_tzdata_africa_algiers = 0x7f060004;
        /**
         * asmara and asmera are two separate fields with adjacent values, 0x7f060005 and
         * 0x7f060006. Nothing in this class links one name to the other, so any pairing of them
         * lives outside this table.
         */
        public final static int joda_time_android_tzdata_africa_asmara = 0x7f060005;
        public final static int joda_time_android_tzdata_africa_asmera = 0x7f060006;
        public final static int joda_time_android_tzdata_africa_bamako = 0x7f060007;
        public final static int joda_time_android_tzdata_africa_bangui = 0x7f060008;
        public final static int joda_time_android_tzdata_africa_banjul = 0x7f060009;
        public final static int joda_time_android_tzdata_africa_bissau = 0x7f06000a;
        public final static int joda_time_android_tzdata_africa_blantyre = 0x7f06000b;
        public final static int joda_time_android_tzdata_africa_brazzaville = 0x7f06000c;
        public final static int joda_time_android_tzdata_africa_bujumbura = 0x7f06000d;
        public final static int joda_time_android_tzdata_africa_cairo = 0x7f06000e;
        public final static int joda_time_android_tzdata_africa_casablanca = 0x7f06000f;
        public final static int joda_time_android_tzdata_africa_ceuta = 0x7f060010;
        public final static int joda_time_android_tzdata_africa_conakry = 0x7f060011;
        public final static int joda_time_android_tzdata_africa_dakar = 0x7f060012;
        /**
         * Names are lowercase, with underscores joining words. After the shared prefix
         * joda_time_android_tzdata_ comes the region part, here africa, and then the place part,
         * here dar_es_salaam. The whole name is compared character by character when ordering, so
         * dar_es_salaam follows dakar because 'k' sorts before 'r' at the third letter.
         */
        public final static int joda_time_android_tzdata_africa_dar_es_salaam = 0x7f060013;
        public final static int joda_time_android_tzdata_africa_djibouti = 0x7f060014;
        public final static int joda_time_android_tzdata_africa_douala = 0x7f060015;
        public final static int joda_time_android_tzdata_africa_el_aaiun = 0x7f060016;
        public final static int joda_time_android_tzdata_africa_freetown = 0x7f060017;
        public final static int joda_time_android_tzdata_africa_gaborone = 0x7f060018;
        public final static int joda_time_android_tzdata_africa_harare = 0x7f060019;
        public final static int joda_time_android_tzdata_africa_johannesburg = 0x7f06001a;
        public final static int joda_time_android_tzdata_africa_juba = 0x7f06001b;
        public final static int joda_time_android_tzdata_africa_kampala = 0x7f06001c;
        public final static int joda_time_android_tzdata_africa_khartoum = 0x7f06001d;
        public final static int joda_time_android_tzdata_africa_kigali = 0x7f06001e;
        public final static int joda_time_android_tzdata_africa_kinshasa = 0x7f06001f;
        public final static int joda_time_android_tzdata_africa_lagos = 0x7f060020;
        public final static int joda_time_android_tzdata_africa_libreville = 0x7f060021;
        public final static int joda_time_android_tzdata_africa_lome = 0x7f060022;
        public final static int joda_time_android_tzdata_africa_luanda = 0x7f060023;
        public final static int joda_time_android_tzdata_africa_lubumbashi = 0x7f060024;
        public final static int joda_time_android_tzdata_africa_lusaka = 0x7f060025;
        public final static int joda_time_android_tzdata_africa_malabo = 0x7f060026;
        public final static int joda_time_android_tzdata_africa_maputo = 0x7f060027;
        public final static int joda_time_android_tzdata_africa_maseru = 0x7f060028;
        public final static int joda_time_android_tzdata_africa_mbabane = 0x7f060029;
        public final static int joda_time_android_tzdata_africa_mogadishu = 0x7f06002a;
        public final static int joda_time_android_tzdata_africa_monrovia = 0x7f06002b;
        public final static int joda_time_android_tzdata_africa_nairobi = 0x7f06002c;
        public final static int joda_time_android_tzdata_africa_ndjamena = 0x7f06002d;
        public final static int joda_time_android_tzdata_africa_niamey = 0x7f06002e;
        public final static int joda_time_android_tzdata_africa_nouakchott = 0x7f06002f;
        public final static int joda_time_android_tzdata_africa_ouagadougou = 0x7f060030;
        public final static int joda_time_android_tzdata_africa_porto_novo = 0x7f060031;
        public final static int joda_time_android_tzdata_africa_sao_tome = 0x7f060032;
        public final static int joda_time_android_tzdata_africa_timbuktu = 0x7f060033;
        public final static int joda_time_android_tzdata_africa_tripoli = 0x7f060034;
        public final static int joda_time_android_tzdata_africa_tunis = 0x7f060035;
        /**
         * Last africa entry. Its low part 0x36 is 54, which is also the number of africa fields,
         * because the block starts at 0x01.
         */
        public final static int joda_time_android_tzdata_africa_windhoek = 0x7f060036;
        /**
         * The america block starts at 0x37, directly after africa_windhoek at 0x36. It runs
         * through america_yellowknife at 0xcd: 205 minus 55 plus one gives 151 fields.
         */
        public final static int joda_time_android_tzdata_america_adak = 0x7f060037;
        public final static int joda_time_android_tzdata_america_anchorage = 0x7f060038;
        public final static int joda_time_android_tzdata_america_anguilla = 0x7f060039;
        public final static int joda_time_android_tzdata_america_antigua = 0x7f06003a;
        public final static int joda_time_android_tzdata_america_araguaina = 0x7f06003b;
        /**
         * Names with a further level, such as argentina_, indiana_, kentucky_ and north_dakota_,
         * are not placed in a block of their own. They sit wherever their first differing
         * character puts them. The argentina_ fields fall between antigua and aruba: 'n' sorts
         * before 'r' at the second letter against antigua, and 'g' sorts before 'u' at the third
         * letter against aruba.
         */
        public final static int joda_time_android_tzdata_america_argentina_buenos_aires = 0x7f06003c;
        public final static int joda_time_android_tzdata_america_argentina_catamarca = 0x7f06003d;
        public final static int joda_time_android_tzdata_america_argentina_comodrivadavia = 0x7f06003e;
        public final static int joda_time_android_tzdata_america_argentina_cordoba = 0x7f06003f;
        public final static int joda_time_android_tzdata_america_argentina_jujuy = 0x7f060040;
        public final static int joda_time_android_tzdata_america_argentina_la_rioja = 0x7f060041;
        public final static int joda_time_android_tzdata_america_argentina_mendoza = 0x7f060042;
        public final static int joda_time_android_tzdata_america_argentina_rio_gallegos = 0x7f060043;
        public final static int joda_time_android_tzdata_america_argentina_salta = 0x7f060044;
        public final static int joda_time_android_tzdata_america_argentina_san_juan = 0x7f060045;
        public final static int joda_time_android_tzdata_america_argentina_san_luis = 0x7f060046;
        public final static int joda_time_android_tzdata_america_argentina_tucuman = 0x7f060047;
        public final static int joda_time_android_tzdata_america_argentina_ushuaia = 0x7f060048;
        public final static int joda_time_android_tzdata_america_aruba = 0x7f060049;
        public final static int joda_time_android_tzdata_america_asuncion = 0x7f06004a;
        public final static int joda_time_android_tzdata_america_atikokan = 0x7f06004b;
        /**
         * bahia precedes bahia_banderas because a name that is a prefix of another sorts first.
         * The pair dawson and dawson_creek further down follows the same rule.
         */
        public final static int joda_time_android_tzdata_america_bahia = 0x7f06004c;
        public final static int joda_time_android_tzdata_america_bahia_banderas = 0x7f06004d;
        public final static int joda_time_android_tzdata_america_barbados = 0x7f06004e;
        public final static int joda_time_android_tzdata_america_belem = 0x7f06004f;
        public final static int joda_time_android_tzdata_america_belize = 0x7f060050;
        public final static int joda_time_android_tzdata_america_blanc_sablon = 0x7f060051;
        public final static int joda_time_android_tzdata_america_boa_vista = 0x7f060052;
        public final static int joda_time_android_tzdata_america_bogota = 0x7f060053;
        public final static int joda_time_android_tzdata_america_boise = 0x7f060054;
        public final static int joda_time_android_tzdata_america_cambridge_bay = 0x7f060055;
        public final static int joda_time_android_tzdata_america_campo_grande = 0x7f060056;
        public final static int joda_time_android_tzdata_america_cancun = 0x7f060057;
        public final static int joda_time_android_tzdata_america_caracas = 0x7f060058;
        public final static int joda_time_android_tzdata_america_cayenne = 0x7f060059;
        public final static int joda_time_android_tzdata_america_cayman = 0x7f06005a;
        public final static int joda_time_android_tzdata_america_chicago = 0x7f06005b;
        public final static int joda_time_android_tzdata_america_chihuahua = 0x7f06005c;
        public final static int joda_time_android_tzdata_america_coral_harbour = 0x7f06005d;
        public final static int joda_time_android_tzdata_america_costa_rica = 0x7f06005e;
        public final static int joda_time_android_tzdata_america_creston = 0x7f06005f;
        public final static int joda_time_android_tzdata_america_cuiaba = 0x7f060060;
        public final static int joda_time_android_tzdata_america_curacao = 0x7f060061;
        public final static int joda_time_android_tzdata_america_danmarkshavn = 0x7f060062;
        public final static int joda_time_android_tzdata_america_dawson = 0x7f060063;
        public final static int joda_time_android_tzdata_america_dawson_creek = 0x7f060064;
        public final static int joda_time_android_tzdata_america_denver = 0x7f060065;
        public final static int joda_time_android_tzdata_america_detroit = 0x7f060066;
        public final static int joda_time_android_tzdata_america_dominica = 0x7f060067;
        public final static int joda_time_android_tzdata_america_edmonton = 0x7f060068;
        public final static int joda_time_android_tzdata_america_eirunepe = 0x7f060069;
        public final static int joda_time_android_tzdata_america_el_salvador = 0x7f06006a;
        public final static int joda_time_android_tzdata_america_ensenada = 0x7f06006b;
        public final static int joda_time_android_tzdata_america_fortaleza = 0x7f06006c;
        public final static int joda_time_android_tzdata_america_glace_bay = 0x7f06006d;
        public final static int joda_time_android_tzdata_america_godthab = 0x7f06006e;
        public final static int joda_time_android_tzdata_america_goose_bay = 0x7f06006f;
        public final static int joda_time_android_tzdata_america_grand_turk = 0x7f060070;
        public final static int joda_time_android_tzdata_america_grenada = 0x7f060071;
        public final static int joda_time_android_tzdata_america_guadeloupe = 0x7f060072;
        public final static int joda_time_android_tzdata_america_guatemala = 0x7f060073;
        public final static int joda_time_android_tzdata_america_guayaquil = 0x7f060074;
        public final static int joda_time_android_tzdata_america_guyana = 0x7f060075;
        public final static int joda_time_android_tzdata_america_halifax = 0x7f060076;
        public final static int joda_time_android_tzdata_america_havana = 0x7f060077;
        public final static int joda_time_android_tzdata_america_hermosillo = 0x7f060078;
        /**
         * The eight indiana_ fields take 0x79 through 0x80 (121 to 128). They sit between
         * hermosillo and inuvik because 'd' sorts before 'u' at the third letter of indiana
         * against inuvik.
         */
        public final static int joda_time_android_tzdata_america_indiana_indianapolis = 0x7f060079;
        public final static int joda_time_android_tzdata_america_indiana_knox = 0x7f06007a;
        public final static int joda_time_android_tzdata_america_indiana_marengo = 0x7f06007b;
        public final static int joda_time_android_tzdata_america_indiana_petersburg = 0x7f06007c;
        public final static int joda_time_android_tzdata_america_indiana_tell_city = 0x7f06007d;
        public final static int joda_time_android_tzdata_america_indiana_vevay = 0x7f06007e;
        public final static int joda_time_android_tzdata_america_indiana_vincennes = 0x7f06007f;
        public final static int joda_time_android_tzdata_america_indiana_winamac = 0x7f060080;
        public final static int joda_time_android_tzdata_america_inuvik = 0x7f060081;
        public final static int joda_time_android_tzdata_america_iqaluit = 0x7f060082;
        public final static int joda_time_android_tzdata_america_jamaica = 0x7f060083;
        public final static int joda_time_android_tzdata_america_juneau = 0x7f060084;
        public final static int joda_time_android_tzdata_america_kentucky_louisville = 0x7f060085;
        public final static int joda_time_android_tzdata_america_kentucky_monticello = 0x7f060086;
        public final static int joda_time_android_tzdata_america_kralendijk = 0x7f060087;
        public final static int joda_time_android_tzdata_america_la_paz = 0x7f060088;
        public final static int joda_time_android_tzdata_america_lima = 0x7f060089;
        public final static int joda_time_android_tzdata_america_los_angeles = 0x7f06008a;
        public final static int joda_time_android_tzdata_america_lower_princes = 0x7f06008b;
        public final static int joda_time_android_tzdata_america_maceio = 0x7f06008c;
        public final static int joda_time_android_tzdata_america_managua = 0x7f06008d;
        public final static int joda_time_android_tzdata_america_manaus = 0x7f06008e;
        public final static int joda_time_android_tzdata_america_marigot = 0x7f06008f;
        public final static int joda_time_android_tzdata_america_martinique = 0x7f060090;
        public final static int joda_time_android_tzdata_america_matamoros = 0x7f060091;
        public final static int joda_time_android_tzdata_america_mazatlan = 0x7f060092;
        public final static int joda_time_android_tzdata_america_menominee = 0x7f060093;
        public final static int joda_time_android_tzdata_america_merida = 0x7f060094;
        public final static int joda_time_android_tzdata_america_metlakatla = 0x7f060095;
        public final static int joda_time_android_tzdata_america_mexico_city = 0x7f060096;
        public final static int joda_time_android_tzdata_america_miquelon = 0x7f060097;
        public final static int joda_time_android_tzdata_america_moncton = 0x7f060098;
        public final static int joda_time_android_tzdata_america_monterrey = 0x7f060099;
        public final static int joda_time_android_tzdata_america_montevideo = 0x7f06009a;
        public final static int joda_time_android_tzdata_america_montreal = 0x7f06009b;
        public final static int joda_time_android_tzdata_america_montserrat = 0x7f06009c;
        public final static int joda_time_android_tzdata_america_nassau = 0x7f06009d;
        /**
         * Worked example of the position rule. The low part 0x9e is 158, and this field is the
         * 158th in the class. Subtracting the first value instead, 0x7f06009e minus 0x7f060001,
         * gives 0x9d, which is 157: the zero-based index.
         */
        public final static int joda_time_android_tzdata_america_new_york = 0x7f06009e;
        public final static int joda_time_android_tzdata_america_nipigon = 0x7f06009f;
        public final static int joda_time_android_tzdata_america_nome = 0x7f0600a0;
        public final static int joda_time_android_tzdata_america_noronha = 0x7f0600a1;
        /**
         * The three north_dakota_ fields run 0xa2 to 0xa4. Within them, beulah, center and
         * new_salem are ordered by their own first letters.
         */
        public final static int joda_time_android_tzdata_america_north_dakota_beulah = 0x7f0600a2;
        public final static int joda_time_android_tzdata_america_north_dakota_center = 0x7f0600a3;
        public final static int joda_time_android_tzdata_america_north_dakota_new_salem = 0x7f0600a4;
        public final static int joda_time_android_tzdata_america_ojinaga = 0x7f0600a5;
        public final static int joda_time_android_tzdata_america_panama = 0x7f0600a6;
        public final static int joda_time_android_tzdata_america_pangnirtung = 0x7f0600a7;
        public final static int joda_time_android_tzdata_america_paramaribo = 0x7f0600a8;
        public final static int joda_time_android_tzdata_america_phoenix = 0x7f0600a9;
        public final static int joda_time_android_tzdata_america_port_au_prince = 0x7f0600aa;
        public final static int joda_time_android_tzdata_america_port_of_spain = 0x7f0600ab;
        public final static int joda_time_android_tzdata_america_porto_velho = 0x7f0600ac;
        public final static int joda_time_android_tzdata_america_puerto_rico = 0x7f0600ad;
        public final static int joda_time_android_tzdata_america_rainy_river = 0x7f0600ae;
        public final static int joda_time_android_tzdata_america_rankin_inlet = 0x7f0600af;
        public final static int joda_time_android_tzdata_america_recife = 0x7f0600b0;
        public final static int joda_time_android_tzdata_america_regina = 0x7f0600b1;
        public final static int joda_time_android_tzdata_america_resolute = 0x7f0600b2;
        public final static int joda_time_android_tzdata_america_rio_branco = 0x7f0600b3;
        public final static int joda_time_android_tzdata_america_rosario = 0x7f0600b4;
        /**
         * santa_isabel comes before santarem because '_' (0x5f) sorts below every lowercase letter
         * (0x61 to 0x7a). That puts '_' ahead of 'r' at the sixth character.
         */
        public final static int joda_time_android_tzdata_america_santa_isabel = 0x7f0600b5;
        public final static int joda_time_android_tzdata_america_santarem = 0x7f0600b6;
        public final static int joda_time_android_tzdata_america_santiago = 0x7f0600b7;
        public final static int joda_time_android_tzdata_america_santo_domingo = 0x7f0600b8;
        public final static int joda_time_android_tzdata_america_sao_paulo = 0x7f0600b9;
        public final static int joda_time_android_tzdata_america_scoresbysund = 0x7f0600ba;
        public final static int joda_time_android_tzdata_america_sitka = 0x7f0600bb;
        /**
         * The st_ fields follow sitka because 'i' sorts before 't' at the second letter.
         * swift_current then follows st_vincent because 't' sorts before 'w'. The underscore does
         * not gather st_ names apart from other names starting with s.
         */
        public final static int joda_time_android_tzdata_america_st_barthelemy = 0x7f0600bc;
        public final static int joda_time_android_tzdata_america_st_johns = 0x7f0600bd;
        public final static int joda_time_android_tzdata_america_st_kitts = 0x7f0600be;
        public final static int joda_time_android_tzdata_america_st_lucia = 0x7f0600bf;
        public final static int joda_time_android_tzdata_america_st_thomas = 0x7f0600c0;
        public final static int joda_time_android_tzdata_america_st_vincent = 0x7f0600c1;
        public final static int joda_time_android_tzdata_america_swift_current = 0x7f0600c2;
        public final static int joda_time_android_tzdata_america_tegucigalpa = 0x7f0600c3;
        public final static int joda_time_android_tzdata_america_thule = 0x7f0600c4;
        public final static int joda_time_android_tzdata_america_thunder_bay = 0x7f0600c5;
        public final static int joda_time_android_tzdata_america_tijuana = 0x7f0600c6;
        public final static int joda_time_android_tzdata_america_toronto = 0x7f0600c7;
        public final static int joda_time_android_tzdata_america_tortola = 0x7f0600c8;
        public final static int joda_time_android_tzdata_america_vancouver = 0x7f0600c9;
        public final static int joda_time_android_tzdata_america_whitehorse = 0x7f0600ca;
        public final static int joda_time_android_tzdata_america_winnipeg = 0x7f0600cb;
        public final static int joda_time_android_tzdata_america_yakutat = 0x7f0600cc;
        /**
         * Last america entry, at 0xcd. The next value, 0xce, starts antarctica with no gap between
         * regions.
         */
        public final static int joda_time_android_tzdata_america_yellowknife = 0x7f0600cd;
        /**
         * The antarctica block runs 0xce through 0xd9 (206 to 217), twelve fields.
         */
        public final static int joda_time_android_tzdata_antarctica_casey = 0x7f0600ce;
        public final static int joda_time_android_tzdata_antarctica_davis = 0x7f0600cf;
        public final static int joda_time_android_tzdata_antarctica_dumontdurville = 0x7f0600d0;
        public final static int joda_time_android_tzdata_antarctica_macquarie = 0x7f0600d1;
        public final static int joda_time_android_tzdata_antarctica_mawson = 0x7f0600d2;
        public final static int joda_time_android_tzdata_antarctica_mcmurdo = 0x7f0600d3;
        public final static int joda_time_android_tzdata_antarctica_palmer = 0x7f0600d4;
        public final static int joda_time_android_tzdata_antarctica_rothera = 0x7f0600d5;
        /**
         * south_pole (0xd6) and mcmurdo (0xd3) are distinct fields with distinct values. Nothing
         * here makes one refer to the other.
         */
        public final static int joda_time_android_tzdata_antarctica_south_pole = 0x7f0600d6;
        public final static int joda_time_android_tzdata_antarctica_syowa = 0x7f0600d7;
        public final static int joda_time_android_tzdata_antarctica_troll = 0x7f0600d8;
        public final static int joda_time_android_tzdata_antarctica_vostok = 0x7f0600d9;
        /**
         * The asia block runs 0xda (218) through 0x12e (302), 85 fields, the second largest after
         * america.
         */
        public final static int joda_time_android_tzdata_asia_aden = 0x7f0600da;
        public final static int joda_time_android_tzdata_asia_almaty = 0x7f0600db;
        public final static int joda_time_android_tzdata_asia_amman = 0x7f0600dc;
        public final static int joda_time_android_tzdata_asia_anadyr = 0x7f0600dd;
        public final static int joda_time_android_tzdata_asia_aqtau = 0x7f0600de;
        public final static int joda_time_android_tzdata_asia_aqtobe = 0x7f0600df;
        public final static int joda_time_android_tzdata_asia_ashgabat = 0x7f0600e0;
        public final static int joda_time_android_tzdata_asia_baghdad = 0x7f0600e1;
        public final static int joda_time_android_tzdata_asia_bahrain = 0x7f0600e2;
        public final static int joda_time_android_tzdata_asia_baku = 0x7f0600e3;
        public final static int joda_time_android_tzdata_asia_bangkok = 0x7f0600e4;
        public final static int joda_time_android_tzdata_asia_beirut = 0x7f0600e5;
        public final static int joda_time_android_tzdata_asia_bishkek = 0x7f0600e6;
        public final static int joda_time_android_tzdata_asia_brunei = 0x7f0600e7;
        public final static int joda_time_android_tzdata_asia_chita = 0x7f0600e8;
        public final static int joda_time_android_tzdata_asia_choibalsan = 0x7f0600e9;
        /**
         * chongqing and chungking are separate, consecutive fields (0xea and 0xeb), ordered by 'o'
         * before 'u' at the fourth letter.
         */
        public final static int joda_time_android_tzdata_asia_chongqing = 0x7f0600ea;
        public final static int joda_time_android_tzdata_asia_chungking = 0x7f0600eb;
        public final static int joda_time_android_tzdata_asia_colombo = 0x7f0600ec;
        public final static int joda_time_android_tzdata_asia_damascus = 0x7f0600ed;
        public final static int joda_time_android_tzdata_asia_dhaka = 0x7f0600ee;
        public final static int joda_time_android_tzdata_asia_dili = 0x7f0600ef;
        public final static int joda_time_android_tzdata_asia_dubai = 0x7f0600f0;
        public final static int joda_time_android_tzdata_asia_dushanbe = 0x7f0600f1;
        public final static int joda_time_android_tzdata_asia_gaza = 0x7f0600f2;
        public final static int joda_time_android_tzdata_asia_hanoi = 0x7f0600f3;
        public final static int joda_time_android_tzdata_asia_harbin = 0x7f0600f4;
        public final static int joda_time_android_tzdata_asia_hebron = 0x7f0600f5;
        public final static int joda_time_android_tzdata_asia_ho_chi_minh = 0x7f0600f6;
        public final static int joda_time_android_tzdata_asia_hong_kong = 0x7f0600f7;
        public final static int joda_time_android_tzdata_asia_hovd = 0x7f0600f8;
        public final static int joda_time_android_tzdata_asia_irkutsk = 0x7f0600f9;
        /**
         * asia_istanbul is 0x7f0600fa, while europe_istanbul is 0x7f06017a, 0x80 (128) higher.
         * Both values lie inside the same valid range, so choosing the field from the other region
         * yields a different entry without any error at compile or run time.
         */
        public final static int joda_time_android_tzdata_asia_istanbul = 0x7f0600fa;
        public final static int joda_time_android_tzdata_asia_jakarta = 0x7f0600fb;
        public final static int joda_time_android_tzdata_asia_jayapura = 0x7f0600fc;
        public final static int joda_time_android_tzdata_asia_jerusalem = 0x7f0600fd;
        public final static int joda_time_android_tzdata_asia_kabul = 0x7f0600fe;
        public final static int joda_time_android_tzdata_asia_kamchatka = 0x7f0600ff;
        /**
         * The low part reaches 0x100 (256) here and grows to three hex digits. The numbering
         * continues unbroken, and the high part 0x7f06 stays the same because the low sixteen bits
         * never exceed 0x1db.
         */
        public final static int joda_time_android_tzdata_asia_karachi = 0x7f060100;
        public final static int joda_time_android_tzdata_asia_kashgar = 0x7f060101;
        public final static int joda_time_android_tzdata_asia_kathmandu = 0x7f060102;
        public final static int joda_time_android_tzdata_asia_khandyga = 0x7f060103;
        public final static int joda_time_android_tzdata_asia_kolkata = 0x7f060104;
        public final static int joda_time_android_tzdata_asia_krasnoyarsk = 0x7f060105;
        public final static int joda_time_android_tzdata_asia_kuala_lumpur = 0x7f060106;
        public final static int joda_time_android_tzdata_asia_kuching = 0x7f060107;
        public final static int joda_time_android_tzdata_asia_kuwait = 0x7f060108;
        public final static int joda_time_android_tzdata_asia_macau = 0x7f060109;
        public final static int joda_time_android_tzdata_asia_magadan = 0x7f06010a;
        public final static int joda_time_android_tzdata_asia_makassar = 0x7f06010b;
        public final static int joda_time_android_tzdata_asia_manila = 0x7f06010c;
        public final static int joda_time_android_tzdata_asia_muscat = 0x7f06010d;
        /**
         * asia_nicosia (0x10e) and europe_nicosia (0x188) share a place part but are separate
         * fields 122 positions apart.
         */
        public final static int joda_time_android_tzdata_asia_nicosia = 0x7f06010e;
        public final static int joda_time_android_tzdata_asia_novokuznetsk = 0x7f06010f;
        public final static int joda_time_android_tzdata_asia_novosibirsk = 0x7f060110;
        public final static int joda_time_android_tzdata_asia_omsk = 0x7f060111;
        public final static int joda_time_android_tzdata_asia_oral = 0x7f060112;
        public final static int joda_time_android_tzdata_asia_phnom_penh = 0x7f060113;
        public final static int joda_time_android_tzdata_asia_pontianak = 0x7f060114;
        public final static int joda_time_android_tzdata_asia_pyongyang = 0x7f060115;
        public final static int joda_time_android_tzdata_asia_qatar = 0x7f060116;
        public final static int joda_time_android_tzdata_asia_qyzylorda = 0x7f060117;
        public final static int joda_time_android_tzdata_asia_rangoon = 0x7f060118;
        public final static int joda_time_android_tzdata_asia_riyadh = 0x7f060119;
        public final static int joda_time_android_tzdata_asia_sakhalin = 0x7f06011a;
        public final static int joda_time_android_tzdata_asia_samarkand = 0x7f06011b;
        public final static int joda_time_android_tzdata_asia_seoul = 0x7f06011c;
        public final static int joda_time_android_tzdata_asia_shanghai = 0x7f06011d;
        public final static int joda_time_android_tzdata_asia_singapore = 0x7f06011e;
        public final static int joda_time_android_tzdata_asia_srednekolymsk = 0x7f06011f;
        public final static int joda_time_android_tzdata_asia_taipei = 0x7f060120;
        public final static int joda_time_android_tzdata_asia_tashkent = 0x7f060121;
        public final static int joda_time_android_tzdata_asia_tbilisi = 0x7f060122;
        public final static int joda_time_android_tzdata_asia_tehran = 0x7f060123;
        /**
         * tel_aviv (0x124) and jerusalem (0xfd) are independent fields. Their values differ, and
         * this class keeps no relation between them.
         */
        public final static int joda_time_android_tzdata_asia_tel_aviv = 0x7f060124;
        public final static int joda_time_android_tzdata_asia_thimphu = 0x7f060125;
        public final static int joda_time_android_tzdata_asia_tokyo = 0x7f060126;
        public final static int joda_time_android_tzdata_asia_ulaanbaatar = 0x7f060127;
        public final static int joda_time_android_tzdata_asia_urumqi = 0x7f060128;
        public final static int joda_time_android_tzdata_asia_ust_nera = 0x7f060129;
        public final static int joda_time_android_tzdata_asia_vientiane = 0x7f06012a;
        public final static int joda_time_android_tzdata_asia_vladivostok = 0x7f06012b;
        public final static int joda_time_android_tzdata_asia_yakutsk = 0x7f06012c;
        public final static int joda_time_android_tzdata_asia_yekaterinburg = 0x7f06012d;
        /**
         * Last asia entry, at 0x12e. atlantic continues directly at 0x12f.
         */
        public final static int joda_time_android_tzdata_asia_yerevan = 0x7f06012e;
        /**
         * The atlantic block runs 0x12f (303) through 0x139 (313), eleven fields.
         */
        public final static int joda_time_android_tzdata_atlantic_azores = 0x7f06012f;
        public final static int joda_time_android_tzdata_atlantic_bermuda = 0x7f060130;
        public final static int joda_time_android_tzdata_atlantic_canary = 0x7f060131;
        public final static int joda_time_android_tzdata_atlantic_cape_verde = 0x7f060132;
        public final static int joda_time_android_tzdata_atlantic_faroe = 0x7f060133;
        public final static int joda_time_android_tzdata_atlantic_jan_mayen = 0x7f060134;
        public final static int joda_time_android_tzdata_atlantic_madeira = 0x7f060135;
        public final static int joda_time_android_tzdata_atlantic_reykjavik = 0x7f060136;
        public final static int joda_time_android_tzdata_atlantic_south_georgia = 0x7f060137;
        public final static int joda_time_android_tzdata_atlantic_st_helena = 0x7f060138;
        public final static int joda_time_android_tzdata_atlantic_stanley = 0x7f060139;
        /**
         * The australia block runs 0x13a (314) through 0x145 (325), twelve fields.
         */
        public final static int joda_time_android_tzdata_australia_adelaide = 0x7f06013a;
        public final static int joda_time_android_tzdata_australia_brisbane = 0x7f06013b;
        public final static int joda_time_android_tzdata_australia_broken_hill = 0x7f06013c;
        public final static int joda_time_android_tzdata_australia_currie = 0x7f06013d;
        public final static int joda_time_android_tzdata_australia_darwin = 0x7f06013e;
        public final static int joda_time_android_tzdata_australia_eucla = 0x7f06013f;
        public final static int joda_time_android_tzdata_australia_hobart = 0x7f060140;
        public final static int joda_time_android_tzdata_australia_lindeman = 0x7f060141;
        public final static int joda_time_android_tzdata_australia_lord_howe = 0x7f060142;
        public final static int joda_time_android_tzdata_australia_melbourne = 0x7f060143;
        public final static int joda_time_android_tzdata_australia_perth = 0x7f060144;
        public final static int joda_time_android_tzdata_australia_sydney = 0x7f060145;
        /**
         * Names with no region part are not gathered separately. They sort among the region names,
         * so cet lands directly after australia_sydney, at 0x146, because 'c' follows 'a'.
         */
        public final static int joda_time_android_tzdata_cet = 0x7f060146;
        /**
         * Digits inside a name are ordinary characters for ordering. cst6cdt follows cet because
         * 's' sorts after 'e' at the second letter, and est5edt later follows est because est is
         * its prefix.
         */
        public final static int joda_time_android_tzdata_cst6cdt = 0x7f060147;
        public final static int joda_time_android_tzdata_eet = 0x7f060148;
        public final static int joda_time_android_tzdata_est = 0x7f060149;
        public final static int joda_time_android_tzdata_est5edt = 0x7f06014a;
        /**
         * The etc block runs 0x14b (331) through 0x167 (359), 29 fields. The bare etc_gmt comes
         * first because it is a prefix of every other gmt name.
         */
        public final static int joda_time_android_tzdata_etc_gmt = 0x7f06014b;
        public final static int joda_time_android_tzdata_etc_gmt_1 = 0x7f06014c;
        /**
         * String order, not numeric order: etc_gmt_10 through etc_gmt_14 follow etc_gmt_1
         * directly. As a result, etc_gmt_2 is 0x7f060152, one past etc_gmt_14 at 0x7f060151. A
         * value cannot be computed from the number in the name; it must be read from its field.
         */
        public final static int joda_time_android_tzdata_etc_gmt_10 = 0x7f06014d;
        public final static int joda_time_android_tzdata_etc_gmt_11 = 0x7f06014e;
        public final static int joda_time_android_tzdata_etc_gmt_12 = 0x7f06014f;
        public final static int joda_time_android_tzdata_etc_gmt_13 = 0x7f060150;
        public final static int joda_time_android_tzdata_etc_gmt_14 = 0x7f060151;
        public final static int joda_time_android_tzdata_etc_gmt_2 = 0x7f060152;
        public final static int joda_time_android_tzdata_etc_gmt_3 = 0x7f060153;
        public final static int joda_time_android_tzdata_etc_gmt_4 = 0x7f060154;
        public final static int joda_time_android_tzdata_etc_gmt_5 = 0x7f060155;
        public final static int joda_time_android_tzdata_etc_gmt_6 = 0x7f060156;
        public final static int joda_time_android_tzdata_etc_gmt_7 = 0x7f060157;
        public final static int joda_time_android_tzdata_etc_gmt_8 = 0x7f060158;
        public final static int joda_time_android_tzdata_etc_gmt_9 = 0x7f060159;
        /**
         * gmtplus names follow all gmt_ names because '_' sorts before 'p'. They use the same
         * string order: 1, 10, 11, 12, then 2 through 9. There are fourteen gmt_ suffixes (1 to
         * 14) and twelve gmtplus suffixes (1 to 12). Adding etc_gmt, etc_uct and etc_utc gives the
         * block's 29 fields.
         */
        public final static int joda_time_android_tzdata_etc_gmtplus1 = 0x7f06015a;
        public final static int joda_time_android_tzdata_etc_gmtplus10 = 0x7f06015b;
        public final static int joda_time_android_tzdata_etc_gmtplus11 = 0x7f06015c;
        public final static int joda_time_android_tzdata_etc_gmtplus12 = 0x7f06015d;
        public final static int joda_time_android_tzdata_etc_gmtplus2 = 0x7f06015e;
        public final static int joda_time_android_tzdata_etc_gmtplus3 = 0x7f06015f;
        public final static int joda_time_android_tzdata_etc_gmtplus4 = 0x7f060160;
        public final static int joda_time_android_tzdata_etc_gmtplus5 = 0x7f060161;
        public final static int joda_time_android_tzdata_etc_gmtplus6 = 0x7f060162;
        public final static int joda_time_android_tzdata_etc_gmtplus7 = 0x7f060163;
        public final static int joda_time_android_tzdata_etc_gmtplus8 = 0x7f060164;
        public final static int joda_time_android_tzdata_etc_gmtplus9 = 0x7f060165;
        /**
         * uct (0x166) and utc (0x167) are two separate fields. uct sorts first because 'c' comes
         * before 't' at the second letter.
         */
        public final static int joda_time_android_tzdata_etc_uct = 0x7f060166;
        public final static int joda_time_android_tzdata_etc_utc = 0x7f060167;
        /**
         * The europe block runs 0x168 (360) through 0x1a2 (418), 59 fields.
         */
        public final static int joda_time_android_tzdata_europe_amsterdam = 0x7f060168;
        public final static int joda_time_android_tzdata_europe_andorra = 0x7f060169;
        public final static int joda_time_android_tzdata_europe_athens = 0x7f06016a;
        public final static int joda_time_android_tzdata_europe_belfast = 0x7f06016b;
        public final static int joda_time_android_tzdata_europe_belgrade = 0x7f06016c;
        public final static int joda_time_android_tzdata_europe_berlin = 0x7f06016d;
        public final static int joda_time_android_tzdata_europe_bratislava = 0x7f06016e;
        public final static int joda_time_android_tzdata_europe_brussels = 0x7f06016f;
        public final static int joda_time_android_tzdata_europe_bucharest = 0x7f060170;
        public final static int joda_time_android_tzdata_europe_budapest = 0x7f060171;
        public final static int joda_time_android_tzdata_europe_busingen = 0x7f060172;
        public final static int joda_time_android_tzdata_europe_chisinau = 0x7f060173;
        public final static int joda_time_android_tzdata_europe_copenhagen = 0x7f060174;
        public final static int joda_time_android_tzdata_europe_dublin = 0x7f060175;
        public final static int joda_time_android_tzdata_europe_gibraltar = 0x7f060176;
        public final static int joda_time_android_tzdata_europe_guernsey = 0x7f060177;
        public final static int joda_time_android_tzdata_europe_helsinki = 0x7f060178;
        public final static int joda_time_android_tzdata_europe_isle_of_man = 0x7f060179;
        /**
         * europe_istanbul is 0x17a. Its asia counterpart is 0xfa, so the two names never resolve
         * to the same number.
         */
        public final static int joda_time_android_tzdata_europe_istanbul = 0x7f06017a;
        public final static int joda_time_android_tzdata_europe_jersey = 0x7f06017b;
        public final static int joda_time_android_tzdata_europe_kaliningrad = 0x7f06017c;
        public final static int joda_time_android_tzdata_europe_kiev = 0x7f06017d;
        public final static int joda_time_android_tzdata_europe_lisbon = 0x7f06017e;
        public final static int joda_time_android_tzdata_europe_ljubljana = 0x7f06017f;
        public final static int joda_time_android_tzdata_europe_london = 0x7f060180;
        public final static int joda_time_android_tzdata_europe_luxembourg = 0x7f060181;
        public final static int joda_time_android_tzdata_europe_madrid = 0x7f060182;
        public final static int joda_time_android_tzdata_europe_malta = 0x7f060183;
        public final static int joda_time_android_tzdata_europe_mariehamn = 0x7f060184;
        public final static int joda_time_android_tzdata_europe_minsk = 0x7f060185;
        public final static int joda_time_android_tzdata_europe_monaco = 0x7f060186;
        public final static int joda_time_android_tzdata_europe_moscow = 0x7f060187;
        /**
         * europe_nicosia is 0x188, separate from asia_nicosia at 0x10e.
         */
        public final static int joda_time_android_tzdata_europe_nicosia = 0x7f060188;
        public final static int joda_time_android_tzdata_europe_oslo = 0x7f060189;
        public final static int joda_time_android_tzdata_europe_paris = 0x7f06018a;
        public final static int joda_time_android_tzdata_europe_podgorica = 0x7f06018b;
        public final static int joda_time_android_tzdata_europe_prague = 0x7f06018c;
        public final static int joda_time_android_tzdata_europe_riga = 0x7f06018d;
        public final static int joda_time_android_tzdata_europe_rome = 0x7f06018e;
        public final static int joda_time_android_tzdata_europe_samara = 0x7f06018f;
        public final static int joda_time_android_tzdata_europe_san_marino = 0x7f060190;
        public final static int joda_time_android_tzdata_europe_sarajevo = 0x7f060191;
        public final static int joda_time_android_tzdata_europe_simferopol = 0x7f060192;
        public final static int joda_time_android_tzdata_europe_skopje = 0x7f060193;
        public final static int joda_time_android_tzdata_europe_sofia = 0x7f060194;
        public final static int joda_time_android_tzdata_europe_stockholm = 0x7f060195;
        public final static int joda_time_android_tzdata_europe_tallinn = 0x7f060196;
        public final static int joda_time_android_tzdata_europe_tirane = 0x7f060197;
        public final static int joda_time_android_tzdata_europe_tiraspol = 0x7f060198;
        public final static int joda_time_android_tzdata_europe_uzhgorod = 0x7f060199;
        public final static int joda_time_android_tzdata_europe_vaduz = 0x7f06019a;
        public final static int joda_time_android_tzdata_europe_vatican = 0x7f06019b;
        public final static int joda_time_android_tzdata_europe_vienna = 0x7f06019c;
        public final static int joda_time_android_tzdata_europe_vilnius = 0x7f06019d;
        public final static int joda_time_android_tzdata_europe_volgograd = 0x7f06019e;
        public final static int joda_time_android_tzdata_europe_warsaw = 0x7f06019f;
        public final static int joda_time_android_tzdata_europe_zagreb = 0x7f0601a0;
        public final static int joda_time_android_tzdata_europe_zaporozhye = 0x7f0601a1;
        /**
         * Last europe entry, at 0x1a2. The value after it goes to hst.
         */
        public final static int joda_time_android_tzdata_europe_zurich = 0x7f0601a2;
        /**
         * A single unprefixed name between the europe and indian blocks, at 0x1a3, since 'h' falls
         * between 'e' and 'i'.
         */
        public final static int joda_time_android_tzdata_hst = 0x7f0601a3;
        /**
         * The indian block runs 0x1a4 (420) through 0x1ae (430), eleven fields.
         */
        public final static int joda_time_android_tzdata_indian_antananarivo = 0x7f0601a4;
        public final static int joda_time_android_tzdata_indian_chagos = 0x7f0601a5;
        public final static int joda_time_android_tzdata_indian_christmas = 0x7f0601a6;
        public final static int joda_time_android_tzdata_indian_cocos = 0x7f0601a7;
        public final static int joda_time_android_tzdata_indian_comoro = 0x7f0601a8;
        public final static int joda_time_android_tzdata_indian_kerguelen = 0x7f0601a9;
        public final static int joda_time_android_tzdata_indian_mahe = 0x7f0601aa;
        public final static int joda_time_android_tzdata_indian_maldives = 0x7f0601ab;
        public final static int joda_time_android_tzdata_indian_mauritius = 0x7f0601ac;
        public final static int joda_time_android_tzdata_indian_mayotte = 0x7f0601ad;
        public final static int joda_time_android_tzdata_indian_reunion = 0x7f0601ae;
        /**
         * met, mst and mst7mdt take 0x1af through 0x1b1. met comes first because 'e' sorts before
         * 's', and mst comes before mst7mdt as its prefix.
         */
        public final static int joda_time_android_tzdata_met = 0x7f0601af;
        public final static int joda_time_android_tzdata_mst = 0x7f0601b0;
        public final static int joda_time_android_tzdata_mst7mdt = 0x7f0601b1;
        /**
         * The pacific block runs 0x1b2 (434) through 0x1d8 (472), 39 fields.
         */
        public final static int joda_time_android_tzdata_pacific_apia = 0x7f0601b2;
        public final static int joda_time_android_tzdata_pacific_auckland = 0x7f0601b3;
        public final static int joda_time_android_tzdata_pacific_bougainville = 0x7f0601b4;
        public final static int joda_time_android_tzdata_pacific_chatham = 0x7f0601b5;
        public final static int joda_time_android_tzdata_pacific_chuuk = 0x7f0601b6;
        public final static int joda_time_android_tzdata_pacific_easter = 0x7f0601b7;
        public final static int joda_time_android_tzdata_pacific_efate = 0x7f0601b8;
        public final static int joda_time_android_tzdata_pacific_enderbury = 0x7f0601b9;
        public final static int joda_time_android_tzdata_pacific_fakaofo = 0x7f0601ba;
        public final static int joda_time_android_tzdata_pacific_fiji = 0x7f0601bb;
        public final static int joda_time_android_tzdata_pacific_funafuti = 0x7f0601bc;
        public final static int joda_time_android_tzdata_pacific_galapagos = 0x7f0601bd;
        public final static int joda_time_android_tzdata_pacific_gambier = 0x7f0601be;
        public final static int joda_time_android_tzdata_pacific_guadalcanal = 0x7f0601bf;
        public final static int joda_time_android_tzdata_pacific_guam = 0x7f0601c0;
        /**
         * honolulu (0x1c1) and johnston (0x1c2) are adjacent but separate fields, each with its
         * own value.
         */
        public final static int joda_time_android_tzdata_pacific_honolulu = 0x7f0601c1;
        public final static int joda_time_android_tzdata_pacific_johnston = 0x7f0601c2;
        public final static int joda_time_android_tzdata_pacific_kiritimati = 0x7f0601c3;
        public final static int joda_time_android_tzdata_pacific_kosrae = 0x7f0601c4;
        public final static int joda_time_android_tzdata_pacific_kwajalein = 0x7f0601c5;
        public final static int joda_time_android_tzdata_pacific_majuro = 0x7f0601c6;
        public final static int joda_time_android_tzdata_pacific_marquesas = 0x7f0601c7;
        public final static int joda_time_android_tzdata_pacific_midway = 0x7f0601c8;
        public final static int joda_time_android_tzdata_pacific_nauru = 0x7f0601c9;
        public final static int joda_time_android_tzdata_pacific_niue = 0x7f0601ca;
        public final static int joda_time_android_tzdata_pacific_norfolk = 0x7f0601cb;
        public final static int joda_time_android_tzdata_pacific_noumea = 0x7f0601cc;
        public final static int joda_time_android_tzdata_pacific_pago_pago = 0x7f0601cd;
        public final static int joda_time_android_tzdata_pacific_palau = 0x7f0601ce;
        public final static int joda_time_android_tzdata_pacific_pitcairn = 0x7f0601cf;
        public final static int joda_time_android_tzdata_pacific_pohnpei = 0x7f0601d0;
        public final static int joda_time_android_tzdata_pacific_port_moresby = 0x7f0601d1;
        public final static int joda_time_android_tzdata_pacific_rarotonga = 0x7f0601d2;
        public final static int joda_time_android_tzdata_pacific_saipan = 0x7f0601d3;
        public final static int joda_time_android_tzdata_pacific_tahiti = 0x7f0601d4;
        public final static int joda_time_android_tzdata_pacific_tarawa = 0x7f0601d5;
        public final static int joda_time_android_tzdata_pacific_tongatapu = 0x7f0601d6;
        public final static int joda_time_android_tzdata_pacific_wake = 0x7f0601d7;
        public final static int joda_time_android_tzdata_pacific_wallis = 0x7f0601d8;
        /**
         * pst8pdt follows the whole pacific block because "ps" sorts after "pa" at the second
         * letter. wet follows at 0x1da.
         */
        public final static int joda_time_android_tzdata_pst8pdt = 0x7f0601d9;
        public final static int joda_time_android_tzdata_wet = 0x7f0601da;
        /**
         * Last field. zoneinfomap sorts last because no other name starts with a letter after 'w'.
         * Its low part 0x1db is 475, equal to the number of fields, so the value equals 0x7f060000
         * plus the field count. Keeping values contiguous and in name order means inserting a name
         * anywhere but the end shifts every later value by one. Callers compiled earlier would
         * keep the old inlined numbers until rebuilt.
         */
        public final static int joda_time_android_tzdata_zoneinfomap = 0x7f0601db;
    }
}
