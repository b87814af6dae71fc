/*
 * Appends one score to the stored table. It reads the JSON text under the key highScores, or
 * starts an empty object when nothing is stored, then adds an entry with name, level and score to
 * the end of the highScores array and writes the whole table back. Entries are not sorted or
 * trimmed.
 */
package it.elsarex.baloons.core;

import playn.core.Json;
import playn.core.PlayN;

/**
 * The high-score table, kept in storage as {"highScores":[{"name":..,"level":..,"score":..}]}.
 */
public class HighScore {

	private static final String HIGH_SCORES_PERSISTED_NAME = "highScores";

	static void addScore(double points, int level, String name) {
		String stored = PlayN.storage().getItem(HIGH_SCORES_PERSISTED_NAME);
		Json.Object table = stored == null ? PlayN.json().createObject() : PlayN.json().parse(stored);
		Json.Array scores = table.getArray("highScores", PlayN.json().createArray());

		Json.Object entry = PlayN.json().createObject();
		entry.put("name", name);
		entry.put("level", level);
		entry.put("score", points);
		scores.add(entry);
		table.put("highScores", scores);

		PlayN.storage().setItem(HIGH_SCORES_PERSISTED_NAME, PlayN.json().newWriter().object(table).write());
	}
}
