package telleRa;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.StringTokenizer;

/**
 * Stores 20 comma-separated integers in workspace/conf/cConf.ini, relative to the working
 * directory.
 */
public class ConfigFile {

	public static void save() {
		try {
			FileOutputStream fos = new FileOutputStream(
					"workspace/conf/cConf.ini");
			StringBuilder ss = new StringBuilder();
			// The field order here must match load() exactly, since values are read back by
			// position only.
			ss.append(IlIllllIlllIIIIl._$18);
			ss.append(",");
			ss.append(ResultTree._$24._$1);
			ss.append(",");
			ss.append(ResultTree._$23._$1);
			ss.append(",");
			ss.append(ResultTree._$22._$1);
			ss.append(",");
			ss.append(ResultTree._$21._$1);
			ss.append(",");
			ss.append(ResultTree._$20._$1);
			ss.append(",");
			ss.append(ResultTree._$19._$1);
			ss.append(",");
			ss.append(ResultTree._$17._$1);
			ss.append(",");
			ss.append(ResultTree._$16._$1);
			ss.append(",");
			ss.append(ResultTree._$15._$1);
			ss.append(",");
			ss.append(ResultTree._$14._$1);
			ss.append(",");
			ss.append(ResultTree._$13._$1);
			ss.append(",");
			ss.append(ResultTree._$11._$1);
			ss.append(",");
			ss.append(ResultTree._$10._$1);
			ss.append(",");
			ss.append(ResultTree._$9._$1);
			ss.append(",");
			ss.append(ResultTree._$8._$1);
			ss.append(",");
			ss.append(ResultTree._$6._$1);
			ss.append(",");
			ss.append(ResultTree._$5._$1);
			ss.append(",");
			ss.append(ResultTree._$4._$1);
			ss.append(",");
			ss.append(ResultTree._$3._$1);
			fos.write(ss.toString().getBytes());
			fos.close();
		} catch (Exception e) {
		}
	}

	public static void load() {
		try {
			FileInputStream fis = new FileInputStream(
					"workspace/conf/cConf.ini");
			// available() is taken as the file size, and the whole file is read in one call.
			byte[] b = new byte[fis.available()];
			fis.read(b);
			fis.close();
			// Commas and line breaks both separate values, so a file split across lines still
			// loads.
			StringTokenizer st = new StringTokenizer(new String(b), ",\r\n");
			IlIllllIlllIIIIl._$18 = Integer.valueOf(st.nextToken());
			ResultTree._$24._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree._$23._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree._$22._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree._$21._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree._$20._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree._$19._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree._$17._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree._$16._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree._$15._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree._$14._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree._$13._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree._$11._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree._$10._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree._$9._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree._$8._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree._$6._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree._$5._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree._$4._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree._$3._$1 = Integer
					.valueOf(st.nextToken());
		} catch (Exception e) {

		}
	}
}
