/*
 * Slots are kept in a ring of 30, where head is the next write index and count the number held, so
 * the oldest slot is at (head + 30 - count) mod 30. Each new slot is first compared with the slots
 * pushed 7, 14, 21 and 28 positions earlier, which adjusts candidate ranks in both, and is then
 * stored. Once the ring is full, each store first flushes the oldest slot into selected. drain
 * flushes the rest, so selected ends with one SummaryEntry per slot, in push order.
 */
package milator.analysis;

import java.util.Vector;

import milator.tracker.GpsPoint;

/*
 * Ranks the candidate summaries of each slot against earlier slots in a
 * sliding window and selects one summary per slot when it leaves the window.
 */
public class WindowSelector {
	private static int FIRST_WINS = 1;
	private static int SECOND_WINS = 2;
	private static int NO_WINNER = 3;

	private Slot slots[] = new Slot[30];
	short count = 0;
	short head = 0; // tail index is (head + size - count ) mod size
	Vector selected = new Vector();
	


	/**
	 * Returns NO_WINNER when either summary is null, their c fields differ, or sum1.a() is false.
	 * Otherwise a smaller d() on sum1 makes it win. If it is not smaller, the point given by
	 * sum2's e() and f() decides, and track1 wins when it lies closer to that point than track2.
	 */
	int compare(a.a.a.a.a.a.c.a_2 sum1, a.a.a.a.a.a.c.a_2 sum2, GpsPoint track1, GpsPoint track2) {
		int winner;

		if (sum1 != null && sum2 != null) {
			if (sum1.c != sum2.c) {
				winner = WindowSelector.NO_WINNER;
			}
			else {
				if (sum1.a() == false) {
					winner = WindowSelector.NO_WINNER;
				}
				else {
					if (sum1.d() < sum2.d())  {
						winner = WindowSelector.FIRST_WINS;
					}
					else {
						float alt_lat = sum2.e();
						float alt_lng = sum2.f();
						if (track1.distanceTo(alt_lat, alt_lng) < track2.distanceTo(alt_lat, alt_lng)) {
							winner = WindowSelector.FIRST_WINS;
						}
						else {
							winner = WindowSelector.SECOND_WINS;
						}
					}
				}
			}
		}
		else {
			winner = WindowSelector.NO_WINNER;
		}

		return winner;
	}


	public void drain () {

		while (count > 0) {
			flushOldest(true);
		}

	}


	void scoreAgainstHistory(Slot entry) {
		int offset;

		// i takes the values 7, 14, 21 and 28 while it does not exceed count; with head 10 and i
		// 7, the slot compared is at offset 3, the one stored seven pushes ago.
		for (int i=7; i <= count && i<=30; i+=7) {
			offset = (head + 30 - i) % 30;
			comparePair(this.slots[offset], entry);
		}

		push(entry);
	}
	
	/**
	 * Only candidates with equal c are compared, and both ranks always move the same way. They go
	 * up when slot1's d() is smaller and down when it is larger; on a tie with a() true, compare
	 * decides the direction.
	 */
	void compareSummaries(Slot slot1, int offset1, Slot slot2, int offset2) {
		a.a.a.a.a.a.c.a_2 sum1 = slot1.summaries[offset1];
		a.a.a.a.a.a.c.a_2 sum2 = slot2.summaries[offset2];

		if (sum1.c == sum2.c) {
			if (sum1.d() < sum2.d()) {
				slot1.counts[offset1]++;
				slot2.counts[offset2]++;
			}
			else if (sum1.d() > sum2.d()) {
				slot1.counts[offset1]--;
				slot2.counts[offset2]--;
			}
			else if (sum1.d() == sum2.d() && sum1.a() == true) {
				int winner = compare(sum1, sum2, slot1.track, slot2.track);

				if (winner == WindowSelector.SECOND_WINS) {
					slot1.counts[offset1]--;
					slot2.counts[offset2]--;
				}
				else if (winner == WindowSelector.FIRST_WINS) {
					slot1.counts[offset1]++;
					slot2.counts[offset2]++;
				}
			}
		}
	}

	void comparePair(Slot slot1, Slot slot2) {

		// skip when both slots hold a single candidate that is already ranked high enough
		if (slot1.count != 1 || slot2.count != 1 || slot1.counts[0] < 2 || slot2.counts[0] < 2) {
			for (int i=0; i<slot1.count; i++) {
				// Candidates ranked -3 or below are left out of further comparison.
				if (slot1.counts[i] <= -3) continue;

				for (int j=0; j<slot2.count; j++) {
					if (slot2.counts[j] <= -3) continue;

					compareSummaries(slot1, i, slot2, j);
				}
			}
		}
	}


	/**
	 * Without force, this acts only when all 30 slots are in use. The oldest slot's winner is the
	 * candidate with the highest non-negative rank whose a() is true, with the earliest winning
	 * ties. A higher rank on a candidate whose a() is false still raises the bar: ranks 3 then 2,
	 * with a() false only on the first, select nothing here and fall to the fallback below.
	 */
	void flushOldest(boolean force) {
		
		
		int offset;
		int max_rank = Integer.MIN_VALUE;
		int winner_offset = -1;
		int rank;

		if (count == 30 || (force == true && count > 0)) {
			offset = (head + 30 - count) % 30;
			
			for (int i=0; i<this.slots[offset].count; i++) {
				rank = this.slots[offset].counts[i];
				if (rank < 0) continue;

				if (rank > max_rank) {
					if (this.slots[offset].summaries[i].a() == true) {
						max_rank = rank;
						winner_offset = i;
					}
					else {
						// still best rating
						max_rank = rank;
					}
				}
			}

			if (winner_offset >= 0) {
				
				SummaryEntry entry = new SummaryEntry(this.slots[offset].summaries[winner_offset], this.slots[offset].track);
				this.selected.addElement(entry);
			}
			else if (this.slots[offset].count > 0) {
				a.a.a.a.a.a.c.a_2 sum = null;

				if (this.slots[offset].counts[0] <= 0) {
					// take the first later candidate that is not ranked negative
					for (int i=1; i<this.slots[offset].count; i++) {
						if (this.slots[offset].counts[i] >= 0) {
							sum = this.slots[offset].summaries[i];
							break;
						}
					}

					SummaryEntry entry = new SummaryEntry(sum, this.slots[offset].track);
					this.selected.addElement(entry);

				}
				else {
					SummaryEntry entry = new SummaryEntry(this.slots[offset].summaries[0], this.slots[offset].track);
					this.selected.addElement(entry);
				}

			}

			else {
				// A slot without candidates still yields an entry, with a null summary.
				SummaryEntry entry = new SummaryEntry(null, this.slots[offset].track);
				this.selected.addElement(entry);

			}

			// Clearing the slot and lowering count moves the oldest position one step forward
			// without touching head.
			this.slots[offset] = null; // clear it

			count--; // remove
		}

	}

	public Vector getSelected () {
		return selected;
	}

	void push(Slot entry) {
		flushOldest(false);
		store(entry);
	}


	/**
	 * head wraps from 29 to 0. count is capped at 30, although push has already flushed one slot
	 * when the ring was full.
	 */
	void store(Slot entry) {
		this.slots[this.head] = entry; // wrap around
		this.head = (short) ((this.head + 1) % 30);
		this.count++;
		if (this.count > 30) {
			this.count = 30;
		}
	}
}
