/*
 * Round-trips a fully filled NFC tag through the converter, then checks which inputs deserialize
 * and which also pass validation. An empty JSON object reads but fails validation, while non-JSON
 * text, a JSON array and an empty string all give null.
 */
package de.bradetor.mobil.commons.utils.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MitarbeiterZeitNFCTagConverterTest {

	private final MitarbeiterZeitNFCTagConverter converter = new MitarbeiterZeitNFCTagConverter();

	@Test
	public void roundTripEmptyAndInvalid() {
		MitarbeiterZeitNFCTag.ReportServerIds ids = new MitarbeiterZeitNFCTag.ReportServerIds();
		ids.setBegin("RT-1");
		ids.setEnd("RT-4");
		MitarbeiterZeitNFCTag tag = new MitarbeiterZeitNFCTag();
		tag.setFirstname("Anna");
		tag.setName("Berg");
		tag.setUuid("M1");
		tag.setTimestamp(1700000000000L);
		tag.setAllowManualTimeRecording(true);
		tag.setReportServerIds(ids);

		// serialize and deserializeAndValidate must agree on every field set above, including the
		// nested report server ids.
		MitarbeiterZeitNFCTag read = converter.deserializeAndValidate(converter.serialize(tag));
		assertEquals("Anna", read.getFirstname());
		assertEquals("Berg", read.getName());
		assertEquals("M1", read.getUuid());
		assertEquals(1700000000000L, read.getTimestamp());
		assertTrue(read.isAllowManualTimeRecording());
		assertEquals("RT-1", read.getReportServerIds().getBegin());
		assertEquals("RT-4", read.getReportServerIds().getEnd());

		// "{}" is an empty tag: it reads, but cannot be booked with.
		MitarbeiterZeitNFCTag empty = converter.deserialize("{}");
		assertNotNull(empty);
		assertNull(empty.getUuid());
		// Validation rejects what plain deserialize accepts here, so code that needs a bookable
		// tag has to use deserializeAndValidate.
		assertNull(converter.deserializeAndValidate("{}"));

		// Invalid input yields null rather than an exception.
		assertNull(converter.deserialize("kein json"));
		assertNull(converter.deserialize("[1,2]"));
		assertNull(converter.deserializeAndValidate(""));
	}
}
