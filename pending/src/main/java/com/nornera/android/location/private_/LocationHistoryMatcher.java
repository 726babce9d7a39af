package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.ContextChecks;
import com.nornera.android.core.log.LogTag;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

/**
 * Compares a location to a recent history of locations to infer information about whether the
 * current location represents a significant position change from the point of view of that history.
 * The history itself is then maintained based on how the new location matches to its past.
 */
public class LocationHistoryMatcher
{

	private static final String TAG = LogTag.of(LocationHistoryMatcher.class);

	Deque<Fingerprint> recentLocations;
	Fingerprint lastLocation;
	Set<FingerprintMatcher> matchers;
	private boolean initialized;
	private VehicleDetectionSettings config;
	private VisitStateStore historyStore;

	private LocationHistoryMatcher(Builder builder)
	{
		ContextChecks.checkContext(builder.context);
		this.historyStore = builder.historyStore;
		this.matchers = builder.matchers;
		this.config = builder.config;
		recentLocations = new ArrayDeque<>();
		lastLocation = null;
		initialized = false;
	}

	public void restoreState()
	{
		recentLocations = new ArrayDeque<>(historyStore.getEnvironmentFingerprints());
		lastLocation = historyStore.getNoisyFingerprint();
		initialized = true;
	}

	/**
	 * Handles the next location in this matcher. The next location is evaluated against the
	 * recently stored locations and returns the best evaluation of the current environment.
	 *
	 * @param l    the new location to handle
	 * @param step The previous step from the previous location
	 * @return the next step together with the match information
	 */
	StepResult match(Fingerprint l, int step)
	{
		// The stored state is loaded lazily on the first match, not at construction.
		if(!initialized){
			restoreState();
		}

		StepResult.Builder builder;
		Set<InfoField> info = new HashSet<>();
		Fingerprint resultFp = null;
		// Read before any branch replaces or clears lastLocation, so the result carries the time
		// of the previous noise location.
		final Long lastLocationTime = lastLocation != null ? lastLocation.getTimestamp() : null;
		if(!this.recentLocations.isEmpty())
		{   /* We have a history */
			final MatchOutcome match = FingerprintMatcher.matchAll(this.matchers, this.recentLocations, l);
			addEnvironmentMatchInfo(info, match);

			if(match.isMatch())
			{ /* Matched the history -> add the location to it */
				builder = finishMatch(l, step);
				info.addAll(match.getInfo());
				resultFp = match.getFingerprint();

			}
			else
			/* No match against history */
			{
				if(lastLocation != null)
				{
					/* We have a noise location maintained up to this point
					 *  -> match against noisy */
					Deque<Fingerprint> lastLocationDeque =
						new ArrayDeque<>(Collections.singleton(lastLocation));

					final MatchOutcome noiseMatch =
						FingerprintMatcher.matchAll(this.matchers, lastLocationDeque, l);
					addNoiseMatchInfo(info, noiseMatch);
					info.addAll(noiseMatch.getInfo());
					resultFp = noiseMatch.getFingerprint();

					if(noiseMatch.isMatch())
					{
						/* Match against noisy */
						builder = matchAgainstLast(l, step);
					}
					else if(noiseMatch.isComparable())
					{
						/* Didn't match against history
						 * Comparable to noise -> start a new history */
						builder = resetWithLocation(l, step);
					}
					else
					{
						// Not even comparable to the noise location, so the current location
						// replaces it as the noise and the history is left untouched.
						builder = stepWithLocation(l, 3);
					}

				}
				else
				{
					info.addAll(match.getInfo());
					resultFp = match.getFingerprint();
					if(match.isComparable())
					{
						/* match against history failed and there is no noise, comparable to
						 * history -> stay in state 1 if already there, else state 3 */
						builder =
							stepWithLocation(l, (step == 1) ? 1 : 3);
					}
					else
					{
						/* match against history failed and there is no noise, incomparable to
						 * history -> state 3 */
						builder = stepWithLocation(l, 3);
					}
				}
			}
		}
		else
		{ /* We don't have a history instantiated */
			if(lastLocation != null)
			{
				/* We only have noise
				*  -> match against noise */
				final Deque<Fingerprint> lastLocationDeque = new ArrayDeque<>(Collections
					.singleton(lastLocation));
				final MatchOutcome noiseMatch = FingerprintMatcher
					.matchAll(this.matchers, lastLocationDeque, l);
				addNoiseMatchInfo(info, noiseMatch);
				info.addAll(noiseMatch.getInfo());
				resultFp = noiseMatch.getFingerprint();

				if(noiseMatch.isMatch())
				{
					builder = matchAfterAdd(l, step);
				}
				else if(noiseMatch.isComparable())
				{
					builder = stepWithLocation(l, 1);
				}
				else
				{
					builder = stepWithLocation(l, 3);
				}
			}
			else
			{
				/* We don't have noise so we start our first history */
				builder = stepWithLocation(l, 1);
			}
		}
		// Runs on every path, so the store always mirrors the in-memory history and noise location
		// after a match.
		persistState();

		return builder.setInfo(info).setLastLocationTime(lastLocationTime).setFingerprint(resultFp).build();
	}

	private void persistState()
	{
		historyStore.saveEnvironmentFingerprints(recentLocations);
		historyStore.saveNoisyFingerprint(lastLocation);
	}

	int getMaxHistorySize()
	{
		// Falls back to 10 entries when no settings were given.
		return config != null ? config.getMaxHistorySize() : 10;
	}

	/**
	 * Handles a positive match to the history of the state machine (location considered
	 * "settled").
	 *
	 * @param currentLocation the current location being matched
	 * @param step            the previous step
	 * @return the next step that should be returned as a result
	 */
	private StepResult.Builder finishMatch(Fingerprint currentLocation, int step)
	{
		boolean movementMet;
		if(lastLocation != null)
		{
			// Recorded only when a noise location was pending, and before it is cleared.
			StatsTracker.getInstance().trackHistorySize(recentLocations.size());
		}
		// Compares the oldest and newest history entries before the current location is appended,
		// so this reflects movement already inside the history.
		movementMet = MovementChecker.hasMoved(recentLocations.peekFirst(), recentLocations.peekLast(), this
			.config.getMovementThreshold());
		addToHistory(currentLocation);
		// A history match absorbs any pending noise location.
		lastLocation = null;
		// A previous step of 2 always stays 2.
		if(step == 2 || movementMet)
		{
			return new StepResult.Builder(2);
		}
		else if(MovementChecker.hasMoved(recentLocations.peekFirst(), currentLocation,
			this.config.getMovementThreshold()))
		{
			// Reports a state change unless the previous step was 1. The start time is that of the
			// oldest entry kept in the history.
			return new StepResult.Builder(2).setStateChanged(step != 1).setMovementDetected(true)
				.setStartTime(recentLocations.peekFirst().getTimestamp());
		}
		else
		{
			return toResult(step);
		}

	}

	/**
	 * Add entry to environment history, keeping its first entry and at most
	 * {@link #getMaxHistorySize()} entries.
	 *
	 * @param currentLocation the location to keep
	 */
	private void addToHistory(Fingerprint currentLocation)
	{
		// Keeps the oldest entry and drops the ones after it until the history has room. With a
		// limit of 10 and 10 entries: the first is held aside, one more is dropped (8 left), the
		// first is put back (9) and the new one is appended (10). The limit is read again on each
		// pass of the loop.
		if(recentLocations.size() >= getMaxHistorySize())
		{
			Fingerprint first = recentLocations.pollFirst();
			while(recentLocations.size() + 1 >= getMaxHistorySize())
			{
				recentLocations.pollFirst();
			}
			recentLocations.addFirst(first);
		}
		recentLocations.addLast(currentLocation);
	}

	private void addNoiseMatchInfo(Set<InfoField> info, MatchOutcome noise)
	{
		info.add(new InfoField("noise_match_type", noise.getMatchType()));
		info.add(new InfoField("noise_match_result", MatchOutcome.describeResult(noise.getResult())));
	}

	/**
	 * Replaces the history with a new one based on two locations: the noise location and the
	 * provided currentLocation.
	 *
	 * @param currentLocation the current location to replace the history
	 */
	private void replaceHistory(Fingerprint currentLocation)
	{
		recentLocations.clear();
		// Must run before lastLocation is cleared. The new history is then [noise, current], with
		// the noise location first. Callers reach this only with a non-null lastLocation.
		addToHistory(lastLocation);
		addToHistory(currentLocation);
		lastLocation = null;
	}


	private StepResult.Builder matchAgainstLast(final Fingerprint l, final int step)
	{
		if(MovementChecker.hasMoved(lastLocation, l, this.config.getMovementThreshold()))
		{
			/* There is movement from the noise location to the new
			* location -> add noise and location to history */
			replaceHistory(l);
			return new StepResult.Builder(2).setStateChanged(step !=
				1).setMovementDetected(true).setStartTime(recentLocations.peekFirst().getTimestamp());
		}
		else
		{
			// Without movement from the noise location, the history is rebuilt only when the
			// previous step was 1. Otherwise the noise location is kept as it is.
			if(step == 1)
			{
				/* We matched only against the noise, no movement from noise to current ->
				* replace history */
				replaceHistory(l);
			}
			return toResult(step);
		}
	}

	private StepResult.Builder resetWithLocation(final Fingerprint l, final int step)
	{
		recentLocations.clear();
		// Starts over with the current location as the only noise and an empty history.
		lastLocation = l;
		return new StepResult.Builder(1).setStateChanged(step != 1);
	}

	private StepResult.Builder matchAfterAdd(final Fingerprint l, final int step)
	{
		replaceHistory(l);
		// After replaceHistory the first entry is the former noise location, so this measures
		// movement from noise to current.
		if(MovementChecker.hasMoved(recentLocations.peekFirst(), l, this.config.getMovementThreshold()))
		{
			return new StepResult.Builder(2).setMovementDetected(true).setStartTime(recentLocations
				.peekFirst().getTimestamp());
		}
		return toResult(step);
	}

	private StepResult.Builder stepWithLocation(Fingerprint currentLocation, int step)
	{

		lastLocation = currentLocation;
		return new StepResult.Builder(step);
	}


	/**
	 * Passes along a state appropriate for the calling method when no significant transition has
	 * occurred (state 4 becomes state 3).
	 *
	 * @param step the previous step
	 * @return the next step that should be returned as a result
	 */
	private StepResult.Builder toResult(int step)
	{
		// For example, 4 maps to 3, and 1, 2 and 3 pass through unchanged.
		return new StepResult.Builder(step == 4 ? 3 :
			step);
	}


	private void addEnvironmentMatchInfo(Set<InfoField> info, MatchOutcome environment)
	{
		info.add(new InfoField("environment_match_type", environment.getMatchType()));
		info.add(new InfoField("environment_match_result", MatchOutcome.describeResult(environment.getResult())));
	}

	/**
	 * All histories get erased.
	 */
	StepResult flushHistory()
	{
		// Captured before clearing, for the same reason as in match.
		final Long lastLocationTime = lastLocation != null ? lastLocation.getTimestamp() : null;
		// Prefers the pending noise location and falls back to the newest history entry. This is
		// null when both are empty.
		Fingerprint location = lastLocation != null ? lastLocation : recentLocations.peekLast();
		recentLocations.clear();
		lastLocation = null;
		persistState();
		return new StepResult.Builder(1).setStateChanged(true).setMovementDetected(false)
			.setLastLocationTime(lastLocationTime).setFingerprint(location).build();

	}

	public static class Builder
	{
		private Context context;
		private VisitStateStore historyStore;
		private Set<FingerprintMatcher> matchers;
		private VehicleDetectionSettings config;

		public Builder setContext(Context context)
		{
			this.context = context;
			return this;
		}

		public Builder setHistoryStore(VisitStateStore historyStore)
		{
			this.historyStore = historyStore;
			return this;
		}

		public LocationHistoryMatcher build()
		{
			return new LocationHistoryMatcher(this);
		}

		public Builder setMatchers(Set<FingerprintMatcher> matchers)
		{
			this.matchers = matchers;
			return this;
		}

		public Builder setConfig(VehicleDetectionSettings config)
		{
			this.config = config;
			return this;
		}
	}


}
