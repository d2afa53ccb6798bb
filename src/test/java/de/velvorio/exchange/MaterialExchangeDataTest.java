/*
 * Builds a MaterialExchangeData with a job, a person holding one phone entry and a position with
 * one child, and packs it into an intent with ExportDataUtil. The intent is written to a Parcel
 * and rebuilt from it, then handed to a Robolectric activity, and the same util reads the data
 * back from that activity. The checks cover strings, both enums of the phone entry, an exact
 * double, a nested array and a list that was never set.
 */
package de.velvorio.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

import de.velvorio.exchange.base.ExportDataUtil;
import de.velvorio.exchange.model.JobInfoExhange;
import de.velvorio.exchange.model.PersonExchange;
import de.velvorio.exchange.model.PositionExchange;
import de.velvorio.exchange.model.TeleKommunikationsWegTypExchange;
import de.velvorio.exchange.model.TeleKommunikationsWegTypKategorieExchange;
import de.velvorio.exchange.model.TelekommunikationsWegExchange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** One app sends material data in an intent, another receives it after the trip through a Parcel. */
@RunWith(RobolectricTestRunner.class)
public class MaterialExchangeDataTest {

	@Test
	public void roundTripsThroughTheIntentBundle() {
		MaterialExchangeData data = new MaterialExchangeData();
		data.setJobInfo(new JobInfoExhange("Montage"));
		PersonExchange person = new PersonExchange();
		person.nachname = "Kunde";
		// One phone entry with both enums set, so the trip has to carry enum values inside an
		// array in a nested object.
		person.telekommunikationsWegExchanges = new TelekommunikationsWegExchange[]{new TelekommunikationsWegExchange("T1", "0170 1", "mobil",
				TeleKommunikationsWegTypExchange.MOBIL, TeleKommunikationsWegTypKategorieExchange.GESCHAEFTLICH)};
		data.setPerson(person);
		PositionExchange position = new PositionExchange();
		position.name = "Kabel";
		position.clientMenge = 2.5;
		// A child position with only default values shows that an array of the same type survives
		// nesting.
		position.children = new PositionExchange[]{new PositionExchange()};
		data.addPositionen(position);

		ExportDataUtil<MaterialExchangeData> util = new ExportDataUtil<>("de.example.material", "de.example.IMPORT");
		Parcel parcel = Parcel.obtain();
		// Writing the whole intent and reading it back forces the extras to be flattened, which an
		// intent passed within the process would skip. The read position is reset to 0 first,
		// because writing leaves it at the end of the data.
		util.getDataIntent(data).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent received = Intent.CREATOR.createFromParcel(parcel);
		// Gives the extras this test's class loader, so the model classes can be found when the
		// bundle is unparcelled.
		received.setExtrasClassLoader(getClass().getClassLoader());
		// The activity is built with the received intent but not created; get() returns it as it
		// stands.
		Activity receiver = Robolectric.buildActivity(Activity.class, received).get();

		MaterialExchangeData got = util.receiveData(receiver);
		assertEquals("Montage", got.getJobInfo().bezeichnung);
		TelekommunikationsWegExchange weg = got.getPerson().telekommunikationsWegExchanges[0];
		assertEquals("0170 1", weg.nummer);
		assertEquals(TeleKommunikationsWegTypExchange.MOBIL, weg.teleKommunikationsWegTypExchange);
		assertEquals(TeleKommunikationsWegTypKategorieExchange.GESCHAEFTLICH, weg.teleKommunikationsWegTypKategorieTyp);
		PositionExchange gotPosition = got.getPositionen().get(0);
		assertEquals(position, gotPosition);
		// A delta of 0 means the double must come back exactly.
		assertEquals(2.5, gotPosition.clientMenge, 0);
		assertEquals(1, gotPosition.children.length);
		// Project files were never set, so they arrive as null and not as an empty list.
		assertNull(got.getProjektakten());
	}
}
