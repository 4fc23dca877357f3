package app.calendar;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obvetec.model.economicCalendar.Row;

import java.util.List;

/**
 * Jackson type token for a list of economic calendar rows (events and holidays alike).
 */
public class RowListReference extends TypeReference<List<Row>> {
}
