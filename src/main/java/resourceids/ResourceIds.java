/*
 * Exposes a fixed table of public static final int constants and int arrays; apart from class
 * initialization, which builds each array once, nothing here runs. The scalar fields are
 * compile-time constants, so javac copies their values into each class that reads them, while the
 * array fields are read through this class at run time. Many scalars share a value and the arrays
 * differ in length and content, so what a number means depends on the name that holds it, not on
 * the number itself.
 */
package resourceids;

/**
 * The class is abstract and declares no constructor, so it gets the implicit no-argument one but
 * cannot be created with new. Every member is static, so callers reach them as ResourceIds.name
 * without an instance.
 */
public abstract class ResourceIds {
    /**
     * A static final int set from a literal is a compile-time constant. A class that reads it has
     * the literal copied in when that class is compiled, so changing a value here does not reach a
     * class that was already compiled until it is recompiled as well.
     */
    public static final int idA0 = 15;
    /**
     * idA1 is 37 and idB1 is 39, just above where the lowercase names ending in 1 stop: ida1 to
     * idz1 rise by one from 11 to 36.
     */
    public static final int idA1 = 37;
    /**
     * Values repeat under different names. For example idA2, idC6 and idD4 are all 0, and idA1 and
     * idD7 are both 37. Two such names cannot be case labels in the same switch, because Java
     * rejects duplicate case labels, and an equality test cannot tell them apart.
     */
    public static final int idA2 = 0;
    public static final int idA3 = 1;
    public static final int idA4 = 2;
    public static final int idA5 = 4;
    public static final int idA6 = 26;
    /**
     * idA7 at 34 follows on from the lowercase run that ends with idz7 at 33. The capitals then
     * rise by one each to idZ7 at 59, and ida8 and idb8 go on with 60 and 61.
     */
    public static final int idA7 = 34;
    /**
     * Constants that share a trailing digit do not form a single run. The names ending in 0 rise
     * by one from 15 at idA0 to 21 at idG0, then idH0 is 23, while idM0 and idP0 start again at 0.
     */
    public static final int idB0 = 16;
    public static final int idB1 = 39;
    public static final int idB2 = 1;
    public static final int idB3 = 2;
    public static final int idB5 = 5;
    public static final int idB7 = 35;
    public static final int idC0 = 17;
    public static final int idC1 = 40;
    public static final int idC2 = 2;
    public static final int idC3 = 3;
    public static final int idC5 = 6;
    /**
     * The capitals ending in 6 rise by one from 0 at idC6 to 10 at idM6. After that, idN6 and idO6
     * step by two to 12 and 14.
     */
    public static final int idC6 = 0;
    public static final int idC7 = 36;
    public static final int idD0 = 18;
    public static final int idD1 = 41;
    public static final int idD4 = 0;
    public static final int idD6 = 1;
    public static final int idD7 = 37;
    public static final int idE0 = 19;
    public static final int idE3 = 1;
    public static final int idE4 = 1;
    public static final int idE6 = 2;
    public static final int idE7 = 38;
    public static final int idF0 = 20;
    public static final int idF3 = 2;
    public static final int idF4 = 2;
    public static final int idF6 = 3;
    public static final int idF7 = 39;
    /**
     * The names without a digit take one value per capital: idG is 0 and each following letter
     * adds 1, up to idZ at 19.
     */
    public static final int idG = 0;
    public static final int idG0 = 21;
    public static final int idG3 = 3;
    public static final int idG4 = 3;
    public static final int idG5 = 0;
    public static final int idG6 = 4;
    public static final int idG7 = 40;
    public static final int idH = 1;
    public static final int idH0 = 23;
    /**
     * Short runs start again at 0 within one family. idH1 and idI1 are 0 and 1, then idK1, idL1
     * and idM1 are 0, 1 and 2, so a trailing digit does not fix a value range.
     */
    public static final int idH1 = 0;
    public static final int idH3 = 4;
    public static final int idH4 = 4;
    public static final int idH5 = 1;
    public static final int idH6 = 5;
    public static final int idH7 = 41;
    public static final int idI = 2;
    public static final int idI1 = 1;
    public static final int idI3 = 5;
    public static final int idI5 = 2;
    public static final int idI6 = 6;
    public static final int idI7 = 42;
    public static final int idJ = 3;
    /**
     * idJ3 is 7 while idI3 is 5, so the capitals ending in 3 step by two here and then go on by
     * one to idM3 at 10.
     */
    public static final int idJ3 = 7;
    public static final int idJ5 = 3;
    public static final int idJ6 = 7;
    public static final int idJ7 = 43;
    public static final int idK = 4;
    public static final int idK1 = 0;
    public static final int idK3 = 8;
    public static final int idK5 = 4;
    public static final int idK6 = 8;
    public static final int idK7 = 44;
    public static final int idL = 5;
    public static final int idL1 = 1;
    public static final int idL3 = 9;
    public static final int idL5 = 5;
    public static final int idL6 = 9;
    public static final int idL7 = 45;
    public static final int idM = 6;
    public static final int idM0 = 0;
    public static final int idM1 = 2;
    public static final int idM3 = 10;
    public static final int idM5 = 6;
    public static final int idM6 = 10;
    public static final int idM7 = 46;
    public static final int idN = 7;
    public static final int idN5 = 7;
    /**
     * idN6 is 12, not 11, and idO6 is 14, not 13. Code that computes these values by counting
     * letters from idC6 would get different numbers from the ones declared.
     */
    public static final int idN6 = 12;
    public static final int idN7 = 47;
    public static final int idO = 8;
    /**
     * The capitals ending in 3 start again here at 0 and rise by one to idX3 at 9. So idO3 and
     * idA3 differ by one even though idA3 belongs to an earlier run.
     */
    public static final int idO3 = 0;
    public static final int idO5 = 8;
    public static final int idO6 = 14;
    public static final int idO7 = 48;
    public static final int idP = 9;
    public static final int idP0 = 0;
    public static final int idP3 = 1;
    public static final int idP5 = 9;
    public static final int idP7 = 49;
    public static final int idQ = 10;
    public static final int idQ0 = 1;
    public static final int idQ3 = 2;
    /**
     * idQ6 and idS6 are both 0, and the run goes on from idS6, with idT6 at 1 up to idZ6 at 7.
     */
    public static final int idQ6 = 0;
    public static final int idQ7 = 50;
    public static final int idR = 11;
    public static final int idR0 = 2;
    public static final int idR3 = 3;
    public static final int idR7 = 51;
    public static final int idS = 12;
    public static final int idS0 = 3;
    public static final int idS3 = 4;
    public static final int idS6 = 0;
    public static final int idS7 = 52;
    public static final int idT = 13;
    public static final int idT0 = 4;
    public static final int idT3 = 5;
    public static final int idT6 = 1;
    public static final int idT7 = 53;
    public static final int idU = 14;
    public static final int idU0 = 5;
    public static final int idU3 = 6;
    public static final int idU6 = 2;
    public static final int idU7 = 54;
    public static final int idV = 15;
    public static final int idV0 = 6;
    public static final int idV3 = 7;
    public static final int idV6 = 3;
    public static final int idV7 = 55;
    public static final int idW = 16;
    public static final int idW0 = 7;
    /**
     * idW2 to idZ2 hold 0 to 3, the same values as idl to ido below.
     */
    public static final int idW2 = 0;
    public static final int idW3 = 8;
    public static final int idW6 = 4;
    public static final int idW7 = 56;
    public static final int idX = 17;
    public static final int idX0 = 8;
    public static final int idX2 = 1;
    public static final int idX3 = 9;
    public static final int idX5 = 0;
    public static final int idX6 = 5;
    public static final int idX7 = 57;
    public static final int idY = 18;
    public static final int idY0 = 9;
    public static final int idY2 = 2;
    public static final int idY6 = 6;
    public static final int idY7 = 58;
    public static final int idZ = 19;
    public static final int idZ0 = 10;
    public static final int idZ2 = 3;
    public static final int idZ6 = 7;
    public static final int idZ7 = 59;
    /**
     * ida0 to idg0 take 20 to 26, continuing one above idZ at 19.
     */
    public static final int ida0 = 20;
    public static final int ida1 = 11;
    public static final int ida3 = 4;
    /**
     * ida4 to idj4 count up from 0 but pass over 5: ide4 is 4 and idf4 is 6, so idj4 ends at 10
     * rather than 9.
     */
    public static final int ida4 = 0;
    public static final int ida6 = 0;
    /**
     * The lowercase names ending in 7 rise by one from 8 here to 33 at idz7.
     */
    public static final int ida7 = 8;
    /**
     * The names ending in 8 go 60, 61 at ida8 and idb8, then 64 at idc8 and up by one to 73 at
     * idl8.
     */
    public static final int ida8 = 60;
    public static final int idb0 = 21;
    public static final int idb1 = 12;
    public static final int idb3 = 5;
    public static final int idb4 = 1;
    public static final int idb5 = 0;
    public static final int idb6 = 1;
    public static final int idb7 = 9;
    public static final int idb8 = 61;
    public static final int idc0 = 22;
    public static final int idc1 = 13;
    /**
     * idc2 and idd2 are 0 and 1. idf2 starts again at 0, and the names ending in 2 rise by one to
     * idr2 at 12, before ids2 and idt2 take 15 and 16.
     */
    public static final int idc2 = 0;
    public static final int idc3 = 6;
    public static final int idc4 = 2;
    public static final int idc6 = 2;
    public static final int idc7 = 10;
    public static final int idc8 = 64;
    public static final int idd0 = 23;
    public static final int idd1 = 14;
    public static final int idd2 = 1;
    public static final int idd4 = 3;
    public static final int idd6 = 3;
    public static final int idd7 = 11;
    public static final int idd8 = 65;
    public static final int ide0 = 24;
    public static final int ide1 = 15;
    /**
     * ida3 to idc3 hold 4 to 6. ide3 then starts again at 0, and the lowercase names ending in 3
     * reach 16 at idu3 before idv3 jumps to 19.
     */
    public static final int ide3 = 0;
    public static final int ide4 = 4;
    public static final int ide6 = 4;
    public static final int ide7 = 12;
    public static final int ide8 = 66;
    public static final int idf0 = 25;
    public static final int idf1 = 16;
    public static final int idf2 = 0;
    public static final int idf3 = 1;
    public static final int idf4 = 6;
    public static final int idf5 = 0;
    public static final int idf6 = 5;
    public static final int idf7 = 13;
    public static final int idf8 = 67;
    public static final int idg0 = 26;
    public static final int idg1 = 17;
    public static final int idg2 = 1;
    public static final int idg3 = 2;
    public static final int idg4 = 7;
    public static final int idg6 = 6;
    public static final int idg7 = 14;
    public static final int idg8 = 68;
    public static final int idh1 = 18;
    public static final int idh2 = 2;
    public static final int idh3 = 3;
    public static final int idh4 = 8;
    public static final int idh6 = 7;
    public static final int idh7 = 15;
    public static final int idh8 = 69;
    public static final int idi1 = 19;
    public static final int idi2 = 3;
    public static final int idi3 = 4;
    public static final int idi4 = 9;
    public static final int idi5 = 0;
    public static final int idi6 = 8;
    public static final int idi7 = 16;
    public static final int idi8 = 70;
    public static final int idj1 = 20;
    public static final int idj2 = 4;
    public static final int idj3 = 5;
    public static final int idj4 = 10;
    public static final int idj6 = 9;
    public static final int idj7 = 17;
    public static final int idj8 = 71;
    public static final int idk1 = 21;
    public static final int idk2 = 5;
    public static final int idk3 = 6;
    public static final int idk6 = 10;
    public static final int idk7 = 18;
    public static final int idk8 = 72;
    /**
     * idl to idt hold 0 to 8, and idw, idx and idy start again at 0. So idl, idw, idG and idl0 all
     * hold 0.
     */
    public static final int idl = 0;
    public static final int idl0 = 0;
    public static final int idl1 = 22;
    public static final int idl2 = 6;
    public static final int idl3 = 7;
    public static final int idl6 = 11;
    public static final int idl7 = 19;
    public static final int idl8 = 73;
    public static final int idm = 1;
    public static final int idm0 = 1;
    public static final int idm1 = 23;
    public static final int idm2 = 7;
    public static final int idm3 = 8;
    /**
     * idm5 to idv5 run from 0 to 9. idb5, idf5, idi5, idm5 and idX5 are all 0.
     */
    public static final int idm5 = 0;
    public static final int idm6 = 12;
    public static final int idm7 = 20;
    public static final int idn = 2;
    public static final int idn0 = 2;
    public static final int idn1 = 24;
    public static final int idn2 = 8;
    public static final int idn3 = 9;
    public static final int idn4 = 0;
    public static final int idn5 = 1;
    public static final int idn6 = 13;
    public static final int idn7 = 21;
    /**
     * idn8, ido8 and idp8 hold 0 to 2, although the lowercase names ending in 8 before them
     * reached 73 at idl8.
     */
    public static final int idn8 = 0;
    public static final int ido = 3;
    public static final int ido0 = 3;
    public static final int ido1 = 25;
    public static final int ido2 = 9;
    public static final int ido3 = 10;
    public static final int ido4 = 1;
    public static final int ido5 = 2;
    public static final int ido6 = 14;
    public static final int ido7 = 22;
    public static final int ido8 = 1;
    public static final int idp = 4;
    public static final int idp0 = 4;
    public static final int idp1 = 26;
    public static final int idp2 = 10;
    public static final int idp3 = 11;
    public static final int idp5 = 3;
    public static final int idp6 = 15;
    public static final int idp7 = 23;
    public static final int idp8 = 2;
    public static final int idq = 5;
    public static final int idq0 = 5;
    public static final int idq1 = 27;
    public static final int idq2 = 11;
    public static final int idq3 = 12;
    public static final int idq4 = 0;
    public static final int idq5 = 4;
    public static final int idq6 = 16;
    public static final int idq7 = 24;
    public static final int idr = 6;
    public static final int idr0 = 6;
    public static final int idr1 = 28;
    public static final int idr2 = 12;
    public static final int idr3 = 13;
    public static final int idr4 = 1;
    public static final int idr5 = 5;
    public static final int idr6 = 17;
    public static final int idr7 = 25;
    public static final int ids = 7;
    public static final int ids0 = 7;
    public static final int ids1 = 29;
    /**
     * ids2 is 15, three above idr2 at 12, while ids3 is 14, one above idr3 at 13. Neighbouring
     * names in different families do not move together.
     */
    public static final int ids2 = 15;
    public static final int ids3 = 14;
    public static final int ids5 = 6;
    public static final int ids6 = 18;
    public static final int ids7 = 26;
    public static final int idt = 8;
    public static final int idt0 = 8;
    public static final int idt1 = 30;
    public static final int idt2 = 16;
    public static final int idt3 = 15;
    public static final int idt5 = 7;
    public static final int idt6 = 19;
    public static final int idt7 = 27;
    public static final int idu0 = 9;
    public static final int idu1 = 31;
    public static final int idu3 = 16;
    public static final int idu4 = 0;
    public static final int idu5 = 8;
    public static final int idu6 = 20;
    public static final int idu7 = 28;
    public static final int idv0 = 10;
    public static final int idv1 = 32;
    public static final int idv2 = 0;
    public static final int idv3 = 19;
    public static final int idv4 = 1;
    public static final int idv5 = 9;
    public static final int idv6 = 21;
    public static final int idv7 = 29;
    public static final int idw = 0;
    public static final int idw0 = 11;
    public static final int idw1 = 33;
    public static final int idw3 = 20;
    public static final int idw4 = 2;
    public static final int idw6 = 22;
    public static final int idw7 = 30;
    public static final int idx = 1;
    public static final int idx0 = 12;
    public static final int idx1 = 34;
    public static final int idx3 = 21;
    public static final int idx6 = 23;
    public static final int idx7 = 31;
    public static final int idy = 2;
    public static final int idy0 = 13;
    public static final int idy1 = 35;
    public static final int idy4 = 0;
    public static final int idy5 = 2;
    public static final int idy6 = 24;
    public static final int idy7 = 32;
    public static final int idz0 = 14;
    public static final int idz1 = 36;
    public static final int idz3 = 0;
    public static final int idz4 = 1;
    public static final int idz5 = 3;
    public static final int idz6 = 25;
    public static final int idz7 = 33;
    /**
     * Each array below is an int list built once when the class initializes, and its length is
     * fixed by its literal. attrsa holds 29 values, so indexes 0 to 28 are valid and index 29
     * throws ArrayIndexOutOfBoundsException. If a scalar from above is used as an index, it must
     * be below the length of the array it reads; idl8 at 73, for example, lies past the end of
     * attrsa. attrsa is in ascending order, so Arrays.binarySearch returns correct positions on
     * it.
     */
    public static final int[] attrsa = new int[]{2130903118, 2130903125, 2130903126, 2130903372, 2130903373, 2130903374, 2130903375, 2130903376, 2130903377, 2130903421, 2130903447, 2130903448, 2130903481, 2130903605, 2130903613, 2130903619, 2130903620, 2130903624, 2130903643, 2130903667, 2130903798, 2130903933, 2130903994, 2130904002, 2130904003, 2130904144, 2130904148, 2130904282, 2130904296};
    /**
     * attrsb has one value, so only index 0 is valid. AttrsQ2, AttrsW1 and AttrsU4 also start with
     * this same value.
     */
    public static final int[] attrsb = new int[]{16842931};
    public static final int[] attrsc = new int[]{16843071};
    /**
     * attrsd, like attrsz, has length zero: a loop over it runs no iterations and any index
     * throws. The two are separate objects, so == between them is false while Arrays.equals
     * returns true.
     */
    public static final int[] attrsd = new int[0];
    /**
     * attrse has six values, and five of them also appear in attrsa. The exception is 2130903287.
     * The shared values sit at other positions in attrsa, so an index into one array cannot be
     * used for the other.
     */
    public static final int[] attrse = new int[]{2130903118, 2130903125, 2130903287, 2130903605, 2130904148, 2130904296};
    public static final int[] attrsf = new int[]{2130903510, 2130903650};
    public static final int[] attrsg = new int[]{16842994, 2130903193, 2130903196, 2130903786, 2130903787, 2130903928, 2130904081, 2130904089};
    /**
     * attrsh holds the same six values in the same order as AttrsS5 below. They are still two
     * arrays, so code that checks identity with == treats them as different.
     */
    public static final int[] attrsh = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * attrsi holds 16843161 at index 1, attrsj holds it at index 0, and AttrsT5 holds nothing
     * else. The same value therefore sits at different positions in different arrays.
     */
    public static final int[] attrsi = new int[]{16842960, 16843161};
    public static final int[] attrsj = new int[]{16843161, 16843849, 16843850, 16843851};
    /**
     * attrsk has nine values in ascending order, valid indexes 0 to 8. Its value 2130903481 also
     * appears in attrsa at index 12.
     */
    public static final int[] attrsk = new int[]{16842964, 16843919, 16844096, 2130903481, 2130903511, 2130903775, 2130903776, 2130903777, 2130904133};
    public static final int[] attrsu = new int[]{2130904124, 2130904125, 2130904129, 2130904130};
    public static final int[] attrsv = new int[]{2130903771, 2130903772, 2130903773};
    public static final int[] attrsz = new int[0];
    /**
     * AttrsA and AttrsB each have four values and share none of them.
     */
    public static final int[] AttrsA = new int[]{16843033, 2130904112, 2130904279, 2130904280};
    public static final int[] AttrsB = new int[]{16843074, 2130904273, 2130904274, 2130904275};
    public static final int[] AttrsC = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * AttrsD has 22 values. Its first value, 16842804, also starts AttrsC, AttrsO0, attrsj5,
     * attrsk5, attrsm8, attrsr8 and attrsx4.
     */
    public static final int[] AttrsD = new int[]{16842804, 2130903111, 2130903112, 2130903113, 2130903114, 2130903115, 2130903461, 2130903462, 2130903463, 2130903464, 2130903466, 2130903467, 2130903468, 2130903469, 2130903485, 2130903546, 2130903582, 2130903591, 2130903695, 2130903779, 2130904191, 2130904246};
    /**
     * AttrsE is one of the longest lists here and stays in ascending order from 16842839 to
     * 2130904377. A search that stops at the first value larger than the key is valid on it.
     */
    public static final int[] AttrsE = new int[]{16842839, 16842926, 2130903043, 2130903044, 2130903045, 2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903053, 2130903054, 2130903055, 2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063, 2130903064, 2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903071, 2130903072, 2130903073, 2130903074, 2130903075, 2130903081, 2130903084, 2130903085, 2130903086, 2130903087, 2130903109, 2130903166, 2130903185, 2130903186, 2130903187, 2130903188, 2130903189, 2130903198, 2130903199, 2130903233, 2130903244, 2130903300, 2130903301, 2130903302, 2130903304, 2130903305, 2130903306, 2130903307, 2130903332, 2130903334, 2130903356, 2130903388, 2130903444, 2130903445, 2130903446, 2130903450, 2130903455, 2130903474, 2130903475, 2130903478, 2130903479, 2130903480, 2130903619, 2130903637, 2130903782, 2130903783, 2130903784, 2130903785, 2130903788, 2130903789, 2130903790, 2130903791, 2130903792, 2130903793, 2130903794, 2130903795, 2130903796, 2130903962, 2130903963, 2130903964, 2130903993, 2130903995, 2130904010, 2130904012, 2130904013, 2130904014, 2130904045, 2130904053, 2130904054, 2130904055, 2130904100, 2130904101, 2130904155, 2130904214, 2130904216, 2130904217, 2130904218, 2130904220, 2130904221, 2130904222, 2130904223, 2130904234, 2130904235, 2130904300, 2130904301, 2130904303, 2130904304, 2130904354, 2130904368, 2130904369, 2130904370, 2130904371, 2130904372, 2130904373, 2130904374, 2130904375, 2130904376, 2130904377};
    /**
     * AttrsF has 27 values, indexes 0 to 26, in ascending order from 2130903107 to 2130904353.
     */
    public static final int[] AttrsF = new int[]{2130903107, 2130903119, 2130903129, 2130903130, 2130903131, 2130903132, 2130903133, 2130903135, 2130903136, 2130903137, 2130903138, 2130903139, 2130903140, 2130903141, 2130903142, 2130903143, 2130903144, 2130903145, 2130903621, 2130903622, 2130903694, 2130903858, 2130903862, 2130903941, 2130903943, 2130904352, 2130904353};
    public static final int[] attrsh0 = new int[]{16843065, 2130903610, 2130903645, 2130903872, 2130904074, 2130904076, 2130904312, 2130904315, 2130904320};
    /**
     * attrsi0 has 17 values, including the seven consecutive values 2130903529 to 2130903535 at
     * indexes 3 to 9.
     */
    public static final int[] attrsi0 = new int[]{2130903083, 2130903127, 2130903481, 2130903529, 2130903530, 2130903531, 2130903532, 2130903533, 2130903534, 2130903535, 2130903614, 2130903867, 2130903932, 2130903954, 2130903956, 2130903957, 2130904024};
    public static final int[] attrsj0 = new int[]{16843072, 2130903362, 2130903661, 2130904061, 2130904069};
    /**
     * attrsk0 has 24 values and ends with 2130904061, 2130904069 and 2130904073. The first two of
     * those form the pair held alone in attrsp4.
     */
    public static final int[] attrsk0 = new int[]{16843039, 16843040, 16843840, 2130903127, 2130903152, 2130903153, 2130903154, 2130903155, 2130903156, 2130903158, 2130903159, 2130903160, 2130903161, 2130903598, 2130903805, 2130903806, 2130903807, 2130903954, 2130903956, 2130903957, 2130903961, 2130904061, 2130904069, 2130904073};
    public static final int[] AttrsI0 = new int[]{2130903089};
    public static final int[] AttrsJ0 = new int[]{2130904009, 2130904072};
    /**
     * AttrsK0 has 13 values. Its first two, 16843071 and 16843072, also appear next to each other
     * in AttrsR1, AttrsS1 and AttrsU1.
     */
    public static final int[] AttrsK0 = new int[]{16843071, 16843072, 2130903209, 2130903210, 2130903211, 2130903213, 2130903214, 2130903215, 2130903378, 2130903379, 2130903381, 2130903382, 2130903384};
    /**
     * AttrsL0 holds the 11 consecutive values 2130903217 to 2130903227, so the value at index i is
     * 2130903217 + i. For example, index 4 holds 2130903221.
     */
    public static final int[] AttrsL0 = new int[]{2130903217, 2130903218, 2130903219, 2130903220, 2130903221, 2130903222, 2130903223, 2130903224, 2130903225, 2130903226, 2130903227};
    /**
     * AttrsN0 has four values: one starting at 16843016, followed by three consecutive values from
     * 2130903230 to 2130903232.
     */
    public static final int[] AttrsN0 = new int[]{16843016, 2130903230, 2130903231, 2130903232};
    public static final int[] AttrsO0 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903236, 2130903237, 2130903241, 2130903242, 2130903245, 2130903246, 2130903247, 2130903249, 2130903250, 2130903251, 2130903252, 2130903253, 2130903254, 2130903255, 2130903260, 2130903261, 2130903262, 2130903264, 2130903280, 2130903281, 2130903282, 2130903283, 2130903284, 2130903285, 2130903286, 2130903497, 2130903611, 2130903625, 2130903629, 2130904027, 2130904061, 2130904069, 2130904078, 2130904236, 2130904251};
    public static final int[] AttrsE1 = new int[]{2130903235, 2130903256, 2130903257, 2130903258, 2130904056, 2130904090, 2130904091};
    public static final int[] AttrsF1 = new int[]{2130903646, 2130903648, 2130903649};
    public static final int[] AttrsG1 = new int[]{2130903276, 2130903279};
    public static final int[] AttrsJ1 = new int[]{2130903277, 2130903836, 2130904057};
    /**
     * AttrsN1 has 24 values, including the run 2130903513 to 2130903520 at indexes 4 to 11.
     */
    public static final int[] AttrsN1 = new int[]{2130903291, 2130903292, 2130903293, 2130903386, 2130903513, 2130903514, 2130903515, 2130903516, 2130903517, 2130903518, 2130903519, 2130903520, 2130903528, 2130903593, 2130903861, 2130904037, 2130904039, 2130904134, 2130904282, 2130904284, 2130904285, 2130904292, 2130904295, 2130904299};
    public static final int[] AttrsO1 = new int[]{2130903709, 2130903710};
    public static final int[] AttrsP1 = new int[]{16843173, 16843551, 16844359, 2130903090, 2130903690};
    public static final int[] AttrsQ1 = new int[]{16843015, 2130903190, 2130903200, 2130903201};
    /**
     * AttrsR1, AttrsS1, AttrsU1 and AttrsO2 share long stretches of values starting at 2130903711.
     * Each one is its own literal, so editing one list leaves the others as they are.
     */
    public static final int[] AttrsR1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903095, 2130903098, 2130903147, 2130903148, 2130903149, 2130903229, 2130903367, 2130903368, 2130903460, 2130903562, 2130903563, 2130903564, 2130903565, 2130903566, 2130903567, 2130903568, 2130903569, 2130903570, 2130903571, 2130903572, 2130903573, 2130903574, 2130903576, 2130903577, 2130903578, 2130903579, 2130903580, 2130903601, 2130903711, 2130903712, 2130903713, 2130903714, 2130903715, 2130903716, 2130903717, 2130903718, 2130903719, 2130903720, 2130903721, 2130903722, 2130903723, 2130903724, 2130903725, 2130903726, 2130903727, 2130903728, 2130903729, 2130903730, 2130903731, 2130903732, 2130903733, 2130903734, 2130903735, 2130903736, 2130903737, 2130903738, 2130903739, 2130903740, 2130903741, 2130903742, 2130903743, 2130903744, 2130903745, 2130903746, 2130903747, 2130903748, 2130903749, 2130903750, 2130903751, 2130903752, 2130903753, 2130903754, 2130903755, 2130903756, 2130903758, 2130903759, 2130903760, 2130903761, 2130903762, 2130903763, 2130903764, 2130903765, 2130903766, 2130903769, 2130903774, 2130903922, 2130903923, 2130903972, 2130903980, 2130903986, 2130904004, 2130904005, 2130904006, 2130904323, 2130904325, 2130904327, 2130904359};
    public static final int[] AttrsS1 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130903147, 2130903148, 2130903149, 2130903229, 2130903268, 2130903269, 2130903270, 2130903271, 2130903272, 2130903364, 2130903367, 2130903368, 2130903562, 2130903563, 2130903564, 2130903565, 2130903566, 2130903567, 2130903568, 2130903569, 2130903570, 2130903571, 2130903572, 2130903573, 2130903574, 2130903576, 2130903577, 2130903578, 2130903579, 2130903580, 2130903601, 2130903703, 2130903711, 2130903712, 2130903713, 2130903714, 2130903715, 2130903716, 2130903717, 2130903718, 2130903719, 2130903720, 2130903721, 2130903722, 2130903723, 2130903724, 2130903725, 2130903726, 2130903727, 2130903728, 2130903729, 2130903730, 2130903731, 2130903732, 2130903733, 2130903734, 2130903735, 2130903736, 2130903737, 2130903738, 2130903739, 2130903740, 2130903741, 2130903742, 2130903743, 2130903744, 2130903745, 2130903746, 2130903747, 2130903748, 2130903749, 2130903750, 2130903751, 2130903752, 2130903753, 2130903754, 2130903755, 2130903756, 2130903758, 2130903759, 2130903760, 2130903761, 2130903762, 2130903763, 2130903764, 2130903765, 2130903766, 2130903769, 2130903770, 2130903774};
    public static final int[] AttrsT1 = new int[]{2130903370, 2130903985};
    /**
     * AttrsU1 matches AttrsR1 for indexes 0 to 12 but then inserts 16843189 and 16843190. So index
     * 13 holds 16843551 in AttrsR1 and 16843189 here, and every later position is shifted.
     */
    public static final int[] AttrsU1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903095, 2130903098, 2130903147, 2130903148, 2130903149, 2130903229, 2130903363, 2130903367, 2130903368, 2130903442, 2130903460, 2130903562, 2130903563, 2130903564, 2130903565, 2130903566, 2130903567, 2130903568, 2130903569, 2130903570, 2130903571, 2130903572, 2130903573, 2130903574, 2130903576, 2130903577, 2130903578, 2130903579, 2130903580, 2130903601, 2130903711, 2130903712, 2130903713, 2130903714, 2130903715, 2130903716, 2130903717, 2130903718, 2130903719, 2130903720, 2130903721, 2130903722, 2130903723, 2130903724, 2130903725, 2130903726, 2130903727, 2130903728, 2130903730, 2130903731, 2130903732, 2130903733, 2130903734, 2130903735, 2130903736, 2130903737, 2130903738, 2130903739, 2130903740, 2130903741, 2130903742, 2130903743, 2130903744, 2130903745, 2130903746, 2130903747, 2130903748, 2130903749, 2130903750, 2130903751, 2130903753, 2130903754, 2130903755, 2130903756, 2130903758, 2130903759, 2130903760, 2130903761, 2130903762, 2130903763, 2130903764, 2130903765, 2130903766, 2130903769, 2130903774, 2130903922, 2130903923, 2130903972, 2130903980, 2130903986, 2130904006, 2130904325, 2130904327};
    public static final int[] AttrsV1 = new int[]{2130903689, 2130904132};
    public static final int[] AttrsW1 = new int[]{16842931, 2130903706, 2130903707, 2130903708, 2130903757, 2130903767, 2130903768};
    public static final int[] AttrsX1 = new int[]{2130903106, 2130903415, 2130903416, 2130903417, 2130903418, 2130903419, 2130903420, 2130903422, 2130903423, 2130903424, 2130903869};
    public static final int[] AttrsY1 = new int[]{2130903104, 2130903105, 2130903146, 2130903299, 2130903465, 2130903597, 2130904099, 2130904257};
    /**
     * AttrsZ1 holds only 2130903481. The same value appears in many other arrays here, such as
     * attrsa, attrsk, attrsa2 and AttrsU4.
     */
    public static final int[] AttrsZ1 = new int[]{2130903481};
    public static final int[] attrsa2 = new int[]{2130903290, 2130903481, 2130903521, 2130903522, 2130903611, 2130904078, 2130904082};
    /**
     * attrsb2 has two consecutive values. attrsu2 below holds only the first of them, so index 0
     * reads the same value in both.
     */
    public static final int[] attrsb2 = new int[]{2130903150, 2130903151};
    public static final int[] attrse2 = new int[]{16842766, 2130903127, 2130903128, 2130903165, 2130903481, 2130903497, 2130903536, 2130903537, 2130903611, 2130903623, 2130903860, 2130904000, 2130904027, 2130904061, 2130904069, 2130904078, 2130904344};
    public static final int[] attrsu2 = new int[]{2130903150};
    public static final int[] attrsw2 = new int[]{2130903678, 2130903780};
    public static final int[] attrsx2 = new int[]{2130903583, 2130903584, 2130903585, 2130903586, 2130903587, 2130903588, 2130903589};
    /**
     * attrsy2 has ten values in ascending order: five below 16844144 followed by five from
     * 2130903581 upward.
     */
    public static final int[] attrsy2 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903581, 2130903590, 2130903591, 2130903592, 2130904333};
    public static final int[] attrsz2 = new int[]{16843017, 16843264, 2130903595};
    /**
     * AttrsD2 has three values and AttrsE2 drops the middle one. As a result, 16842961 is at index
     * 2 here and at index 1 in AttrsE2.
     */
    public static final int[] AttrsD2 = new int[]{16842755, 16842960, 16842961};
    public static final int[] AttrsE2 = new int[]{16842755, 16842961};
    public static final int[] AttrsF2 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] AttrsG2 = new int[]{16843173, 16844052};
    public static final int[] AttrsH2 = new int[]{2130903092, 2130903162, 2130903184, 2130903387, 2130903410, 2130903638, 2130903639, 2130903640, 2130903641, 2130903952, 2130904029, 2130904030, 2130904032, 2130904361};
    public static final int[] AttrsI2 = new int[]{2130903805, 2130903806, 2130903807, 2130903954, 2130903956, 2130903957, 2130903959, 2130903961};
    public static final int[] AttrsJ2 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903414, 2130903596, 2130903922, 2130903924, 2130904323, 2130904325, 2130904327};
    /**
     * AttrsK2 and AttrsM2 below each have 21 values and agree on the first 16. They differ only in
     * the last five: 2130904363 to 2130904367 here, and 2130904362 to 2130904366 there.
     */
    public static final int[] AttrsK2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903414, 2130903596, 2130903922, 2130903924, 2130904325, 2130904327, 2130904363, 2130904364, 2130904365, 2130904366, 2130904367};
    public static final int[] AttrsL2 = new int[]{2130903414, 2130903460, 2130903596, 2130903687, 2130903924, 2130903972, 2130903975, 2130903976, 2130903977, 2130903978, 2130904092, 2130904325};
    public static final int[] AttrsM2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903414, 2130903596, 2130903922, 2130903924, 2130904325, 2130904327, 2130904362, 2130904363, 2130904364, 2130904365, 2130904366};
    public static final int[] AttrsN2 = new int[]{2130903596, 2130903924, 2130903925, 2130903926, 2130903944, 2130903946, 2130903947, 2130904329, 2130904330, 2130904331, 2130904356, 2130904357, 2130904358};
    /**
     * AttrsO2 starts with 16842948, as AttrsR1, AttrsS1, AttrsU1 and attrsx8 do, and has no
     * 16842960 at index 1, so its later positions do not line up with AttrsR1.
     */
    public static final int[] AttrsO2 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130903147, 2130903148, 2130903149, 2130903229, 2130903367, 2130903368, 2130903601, 2130903711, 2130903712, 2130903713, 2130903714, 2130903715, 2130903716, 2130903717, 2130903718, 2130903719, 2130903720, 2130903721, 2130903722, 2130903723, 2130903724, 2130903725, 2130903726, 2130903727, 2130903728, 2130903729, 2130903730, 2130903731, 2130903732, 2130903733, 2130903734, 2130903735, 2130903736, 2130903737, 2130903738, 2130903739, 2130903740, 2130903741, 2130903742, 2130903743, 2130903744, 2130903746, 2130903747, 2130903748, 2130903749, 2130903750, 2130903751, 2130903752, 2130903753, 2130903754, 2130903755, 2130903756, 2130903758, 2130903759, 2130903760, 2130903761, 2130903762, 2130903763, 2130903764, 2130903765, 2130903766, 2130903769, 2130903774, 2130903859, 2130903864, 2130903871, 2130903875};
    public static final int[] AttrsP2 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130903448, 2130903453, 2130903865, 2130904077};
    public static final int[] AttrsQ2 = new int[]{16842931, 16842996, 16842997, 16843137};
    public static final int[] AttrsR2 = new int[]{2130903642, 2130903647};
    public static final int[] AttrsS2 = new int[]{16843436, 16843437};
    /**
     * AttrsT2 has five values: four consecutive ones, 2130903120 to 2130903123, then 2130903127.
     */
    public static final int[] AttrsT2 = new int[]{2130903120, 2130903121, 2130903122, 2130903123, 2130903127};
    /**
     * AttrsU2 holds the six consecutive values 2130903808 to 2130903813, so index i reads
     * 2130903808 + i.
     */
    public static final int[] AttrsU2 = new int[]{2130903808, 2130903809, 2130903810, 2130903811, 2130903812, 2130903813};
    public static final int[] AttrsV2 = new int[]{16843296, 16843916, 2130903473, 2130904085, 2130904086, 2130904087, 2130904088};
    public static final int[] attrsd3 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903127, 2130903128, 2130903396, 2130903481, 2130903624, 2130903626, 2130903627, 2130903628, 2130903630, 2130903631, 2130904027, 2130904061, 2130904069, 2130904135, 2130904136, 2130904298};
    public static final int[] attrsy3 = new int[]{16842766, 2130903234, 2130904056, 2130904091};
    /**
     * AttrsD3 has 11 values, ending with the three consecutive values 2130904378 to 2130904380 at
     * indexes 8 to 10.
     */
    public static final int[] AttrsD3 = new int[]{16843277, 2130903127, 2130903427, 2130903428, 2130903429, 2130903430, 2130903938, 2130904011, 2130904378, 2130904379, 2130904380};
    public static final int[] AttrsN3 = new int[]{16843191, 16843192, 16843193, 16843194, 2130903659, 2130903671, 2130903672, 2130903679, 2130903680, 2130903685};
    public static final int[] AttrsY3 = new int[]{16843237, 2130903212, 2130903236, 2130903238, 2130903239, 2130903240, 2130903241, 2130904027, 2130904061, 2130904069, 2130904126, 2130904135, 2130904136};
    public static final int[] AttrsZ3 = new int[]{16843015, 2130903190, 2130903192, 2130903194, 2130903195, 2130903200, 2130903228, 2130903243, 2130903499, 2130903506, 2130904346};
    /**
     * attrsk4 has two consecutive values, 2130904127 and 2130904128.
     */
    public static final int[] attrsk4 = new int[]{2130904127, 2130904128};
    public static final int[] attrsl4 = new int[]{2130903449, 2130903451, 2130903452, 2130903454, 2130903696};
    public static final int[] attrsm4 = new int[]{2130903200, 2130904346};
    /**
     * attrsp4 holds the pair 2130904061, 2130904069. The same two values also sit next to each
     * other in attrsj0, attrsk0, attrse2, attrsd3, AttrsY3, attrsw5, attrsx5, AttrsF5, AttrsR6,
     * AttrsT4 and AttrsU4.
     */
    public static final int[] attrsp4 = new int[]{2130904061, 2130904069};
    public static final int[] attrss4 = new int[]{2130904260, 2130904261, 2130904262, 2130904263, 2130904316, 2130904317, 2130904318};
    /**
     * attrst4 and attrsx4 below have three values each and differ only at index 0. Indexes 1 and 2
     * hold 16844159 and 2130903779 in both.
     */
    public static final int[] attrst4 = new int[]{16843958, 16844159, 2130903779};
    public static final int[] attrsx4 = new int[]{16842804, 16844159, 2130903779};
    public static final int[] AttrsB4 = new int[]{2130903127, 2130903278, 2130903688};
    public static final int[] AttrsC4 = new int[]{2130903799, 2130903801, 2130903932, 2130904145, 2130904283};
    public static final int[] AttrsI4 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] AttrsJ4 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130903056, 2130903076, 2130903078, 2130903091, 2130903371, 2130903630, 2130903631, 2130903942, 2130904075, 2130904306};
    public static final int[] AttrsK4 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903999, 2130904137};
    /**
     * AttrsL4 holds the six consecutive values 2130903876 to 2130903881.
     */
    public static final int[] AttrsL4 = new int[]{2130903876, 2130903877, 2130903878, 2130903879, 2130903880, 2130903881};
    public static final int[] AttrsM4 = new int[]{2130903095, 2130903098, 2130903460, 2130903921, 2130903923, 2130903972, 2130904004, 2130904005, 2130904006, 2130904325};
    public static final int[] AttrsN4 = new int[]{2130903945, 2130903948};
    public static final int[] AttrsO4 = new int[]{2130903101, 2130903411, 2130903703, 2130903882, 2130903922, 2130904079};
    public static final int[] AttrsP4 = new int[]{2130903431, 2130903704};
    /**
     * AttrsQ4 holds the three consecutive values 2130904188 to 2130904190.
     */
    public static final int[] AttrsQ4 = new int[]{2130904188, 2130904189, 2130904190};
    public static final int[] AttrsR4 = new int[]{16843093, 16843097, 16843173, 2130903804, 2130904061};
    public static final int[] AttrsS4 = new int[]{2130903079, 2130903127, 2130903481, 2130903657, 2130903658, 2130903663, 2130903664, 2130903668, 2130903669, 2130903670, 2130903682, 2130903683, 2130903684, 2130903685, 2130903693, 2130903866};
    public static final int[] AttrsT4 = new int[]{2130903604, 2130903666, 2130903868, 2130903954, 2130903959, 2130903961, 2130904061, 2130904069};
    /**
     * AttrsU4 has 36 values. It starts with 16842931 like attrsb and ends with 2130904307.
     */
    public static final int[] AttrsU4 = new int[]{16842931, 16842964, 16842973, 16843039, 2130903168, 2130903451, 2130903452, 2130903471, 2130903481, 2130903604, 2130903658, 2130903660, 2130903662, 2130903663, 2130903664, 2130903665, 2130903670, 2130903671, 2130903672, 2130903673, 2130903674, 2130903675, 2130903676, 2130903677, 2130903681, 2130903683, 2130903685, 2130903686, 2130903866, 2130904061, 2130904069, 2130904138, 2130904139, 2130904140, 2130904141, 2130904307};
    public static final int[] AttrsV4 = new int[]{2130903275, 2130904186};
    public static final int[] AttrsW4 = new int[]{2130903108, 2130903457, 2130903458, 2130903459, 2130903778, 2130903855, 2130903863, 2130903927, 2130903936, 2130903950, 2130904028, 2130904107, 2130904108, 2130904109, 2130904110, 2130904111, 2130904308, 2130904309, 2130904310};
    public static final int[] AttrsX4 = new int[]{16843126, 16843465, 2130903951};
    public static final int[] AttrsY4 = new int[]{2130904123};
    public static final int[] AttrsZ4 = new int[]{16842972, 16843551, 2130903745, 2130903922, 2130904359};
    public static final int[] attrsa5 = new int[]{2130903836};
    public static final int[] attrsc5 = new int[]{2130903873, 2130904351};
    public static final int[] attrsd5 = new int[]{2130903953, 2130903960};
    public static final int[] attrse5 = new int[]{16842948, 16842987, 16842993, 2130903538, 2130903539, 2130903540, 2130903541, 2130903542, 2130903705, 2130904026, 2130904098, 2130904113};
    public static final int[] attrsg5 = new int[]{2130903652};
    public static final int[] attrsh5 = new int[]{2130903157};
    public static final int[] attrsj5 = new int[]{16842804, 16843087, 16843088, 2130903127, 2130903435, 2130903438, 2130903481, 2130903594, 2130903612, 2130903932, 2130904135, 2130904136, 2130904281};
    public static final int[] attrsk5 = new int[]{16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130903096, 2130903097, 2130903110, 2130903117, 2130903127, 2130903280, 2130903361, 2130903437, 2130903599, 2130903604, 2130903612, 2130903632, 2130903702, 2130904007, 2130904008, 2130904041, 2130904042, 2130904044, 2130904142, 2130904152, 2130904345, 2130904360};
    /**
     * attrsl5 has ten values from 2130903391 to 2130903401 but passes over 2130903396. So index 4
     * holds 2130903395 and index 5 holds 2130903397, not 2130903396.
     */
    public static final int[] attrsl5 = new int[]{2130903391, 2130903392, 2130903393, 2130903394, 2130903395, 2130903397, 2130903398, 2130903399, 2130903400, 2130903401};
    public static final int[] attrsw5 = new int[]{2130903378, 2130903379, 2130903380, 2130903381, 2130903382, 2130903383, 2130903384, 2130904061, 2130904069, 2130904135, 2130904136};
    public static final int[] attrsx5 = new int[]{16843039, 16843040, 16843840, 2130903127, 2130903152, 2130903390, 2130904061, 2130904069};
    public static final int[] AttrsD5 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130903602, 2130903603, 2130903691, 2130903692, 2130903874, 2130904258, 2130904259, 2130904264, 2130904265, 2130904266, 2130904270, 2130904271, 2130904272, 2130904276, 2130904277, 2130904278, 2130904312, 2130904313, 2130904314, 2130904319};
    /**
     * AttrsE5 holds the three consecutive values 2130904094 to 2130904096.
     */
    public static final int[] AttrsE5 = new int[]{2130904094, 2130904095, 2130904096};
    public static final int[] AttrsF5 = new int[]{16843039, 2130903077, 2130903099, 2130903124, 2130903127, 2130903128, 2130903481, 2130903856, 2130904061, 2130904069};
    public static final int[] AttrsQ5 = new int[]{16842930, 16843126, 16843131, 16843362, 2130903994};
    public static final int[] AttrsR5 = new int[]{16842960, 2130903369};
    /**
     * AttrsS5 has the same contents as attrsh, in the same order, but is a separate array.
     */
    public static final int[] AttrsS5 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * AttrsT5 has the single value 16843161, which also appears in attrsi at index 1 and in attrsj
     * at index 0.
     */
    public static final int[] AttrsT5 = new int[]{16843161};
    public static final int[] AttrsU5 = new int[]{2130903439};
    public static final int[] AttrsV5 = new int[]{16843044, 16843045, 16843074, 2130904080, 2130904106, 2130904153, 2130904154, 2130904156, 2130904267, 2130904268, 2130904269, 2130904311, 2130904321, 2130904322};
    /**
     * AttrsW5 holds only 2130904346, which is also the last value of attrsm4 and of AttrsZ3.
     */
    public static final int[] AttrsW5 = new int[]{2130904346};
    public static final int[] AttrsY5 = new int[]{16842754, 16842994, 16843087};
    /**
     * AttrsZ5 has 27 values: the 22 consecutive values 2130904157 to 2130904178, then 2130904180,
     * 2130904181 and 2130904183 to 2130904185. So index 22 holds 2130904180, not 2130904179.
     */
    public static final int[] AttrsZ5 = new int[]{2130904157, 2130904158, 2130904159, 2130904160, 2130904161, 2130904162, 2130904163, 2130904164, 2130904165, 2130904166, 2130904167, 2130904168, 2130904169, 2130904170, 2130904171, 2130904172, 2130904173, 2130904174, 2130904175, 2130904176, 2130904177, 2130904178, 2130904180, 2130904181, 2130904183, 2130904184, 2130904185};
    public static final int[] AttrsB6 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130903582, 2130903591, 2130904191, 2130904246};
    public static final int[] AttrsP6 = new int[]{2130904241};
    /**
     * AttrsR6 is a long ascending list, with 2130904061 and 2130904069 next to each other near its
     * end, as in attrsp4.
     */
    public static final int[] AttrsR6 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130903173, 2130903174, 2130903175, 2130903176, 2130903177, 2130903178, 2130903179, 2130903180, 2130903181, 2130903182, 2130903183, 2130903404, 2130903405, 2130903406, 2130903407, 2130903408, 2130903409, 2130903412, 2130903413, 2130903487, 2130903488, 2130903489, 2130903490, 2130903491, 2130903492, 2130903493, 2130903494, 2130903500, 2130903501, 2130903502, 2130903503, 2130903504, 2130903505, 2130903507, 2130903508, 2130903512, 2130903606, 2130903607, 2130903608, 2130903609, 2130903615, 2130903616, 2130903617, 2130903618, 2130903967, 2130903968, 2130903969, 2130903970, 2130903971, 2130903982, 2130903983, 2130903984, 2130903996, 2130903997, 2130903998, 2130904061, 2130904069, 2130904116, 2130904117, 2130904118, 2130904119, 2130904120, 2130904121, 2130904122, 2130904149, 2130904150, 2130904151};
    public static final int[] attrsm8 = new int[]{16842804, 2130903495, 2130903496};
    /**
     * attrsq8 has 30 values. It contains the six consecutive values 2130903372 to 2130903377,
     * which are at indexes 3 to 8 in attrsa and at indexes 5 to 10 here.
     */
    public static final int[] attrsq8 = new int[]{16842927, 16843072, 2130903191, 2130903288, 2130903289, 2130903372, 2130903373, 2130903374, 2130903375, 2130903376, 2130903377, 2130903798, 2130903800, 2130903857, 2130903866, 2130903930, 2130903931, 2130903994, 2130904144, 2130904146, 2130904147, 2130904282, 2130904286, 2130904287, 2130904288, 2130904289, 2130904290, 2130904291, 2130904293, 2130904294};
    public static final int[] attrsr8 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130903127};
    /**
     * attrss8 has 12 values. It opens with the nine consecutive values 16843552 to 16843560 at
     * indexes 0 to 8, then 16843770, 16843840 and 2130904323.
     */
    public static final int[] attrss8 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130904323};
    public static final int[] attrst8 = new int[]{16842960, 2130903116, 2130903365, 2130903366, 2130903476, 2130903704, 2130903919, 2130903972, 2130904114, 2130904324, 2130904326};
    public static final int[] attrsu8 = new int[]{2130903369, 2130904020, 2130904021, 2130904022, 2130904023};
    /**
     * attrsv8 has five values in ascending order, valid indexes 0 to 4.
     */
    public static final int[] attrsv8 = new int[]{16842752, 16842970, 2130903955, 2130903958, 2130904256};
    public static final int[] attrsw8 = new int[]{16842964, 2130903127, 2130903128};
    /**
     * attrsx8 holds only 16842948, the value at index 0 of AttrsR1, AttrsS1, AttrsU1, AttrsO2 and
     * attrse5.
     */
    public static final int[] attrsx8 = new int[]{16842948};
    /**
     * attrsy8 has three values in ascending order, and its first value, 16842960, also appears in
     * attrsi, AttrsD2, AttrsR5 and attrst8.
     */
    public static final int[] attrsy8 = new int[]{16842960, 16842994, 16842995};
}
