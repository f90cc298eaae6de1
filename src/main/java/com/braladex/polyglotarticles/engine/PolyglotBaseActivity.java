/*
 * Runs a sentence-building drill in which the user puts together the foreign sentence by tapping
 * words from two alternating option grids, or by speaking it. parseLesson turns the lesson's
 * tokens into a list of GameState option groups. resetLesson calls the subclass's prepareLesson
 * and puts the first two groups on the grids. Each tap appends a word and moves one grid forward
 * through selectGroup and advanceStep, and answerState becomes 1 once the sentence is complete.
 * checkAnswer compares the answer's words with the verification text through MyersDiff and marks
 * the answer right or wrong, and refreshUi redraws every view from the shared fields. All of this
 * state goes into the saved Bundle and comes back from it, so a recreated activity continues the
 * same lesson.
 */
package com.braladex.polyglotarticles.engine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.braladex.polyglotarticles.R;
import com.braladex.polyglotarticles.diff.Delta;
import com.braladex.polyglotarticles.diff.MyersDiff;
import com.braladex.polyglotarticles.grammar.Lang;
import com.braladex.polyglotarticles.grammar.Sentence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

import model.Exercise;
import matching.WordMatcher;
import util.DrawableUtils;
import util.ThemeUtils;
import speech.RecognizerLauncher;
import speech.SpeechPlayer;

/**
 * Subclasses supply initLesson, prepareLesson and showResult. resetLesson reads wordGroups at
 * indexes 0 and 1 right after prepareLesson returns, so by then wordGroups must hold at least two
 * groups.
 */
public abstract class PolyglotBaseActivity extends AppCompatActivity implements
		AdapterView.OnItemClickListener {

	protected enum TestMethod {
		ByWordWithGroups
	}

	// settings
	protected static boolean checkAnswerImmediately = true;
	/**
	 * When true, a correct answer moves on to a new lesson by itself through nextWordRunnable,
	 * either when speech playback ends or 1500 ms later.
	 */
	protected static boolean autoContinue = true;
	protected static boolean speakOnClick = false;
	protected static boolean speechEnabled = false;
	/**
	 * Static and overwritten by every onCreate; refreshUi derives the dimmed text colours from it
	 * by masking the alpha byte.
	 */
	private static int themeContentColor;

	/**
	 * resetLesson replaces this with a clock-seeded instance on every lesson; it picks option
	 * offsets and the praise string.
	 */
	protected static Random random = new Random();

	protected String nativeVerificationText;
	protected String foreignVerificationText;
	/**
	 * Counts from 1 and equals the number of groups already consumed plus one, so after an advance
	 * wordGroups.get(currentStep) is the next group that no grid has shown yet.
	 */
	protected int currentStep;
	/**
	 * 0 means a complete answer is waiting to be checked, 1 means correct and 2 means wrong; it is
	 * only read while answerState is 1.
	 */
	private int currentSubstep;
	protected String closeQuestion;

	/**
	 * Words chosen so far, in order. steps is a stack of the currentStep value before each
	 * advance, which undoStep pops to go back.
	 */
	private ArrayList<String> foreignWords = new ArrayList<>();
	private ArrayList<Integer> steps = new ArrayList<>();
	/**
	 * 0 while the sentence is being built, and 1 once the last group was used or a spoken answer
	 * arrived.
	 */
	protected int answerState = 0;
	private String contextText = null;

	protected TestMethod testMethod = TestMethod.ByWordWithGroups;

	// test method 2 words by groups: fields
	private ArrayList<GameState> wordGroups;
	/**
	 * Groups currently shown on the two grids; a grid's group becomes null when no group is left
	 * for it, and fillWordGrid then hides that grid.
	 */
	private GameState wordGroup1, wordGroup2;

	// test method state fields
	private ArrayList<GameState> wordGroupsHistory = new ArrayList<>();
	/**
	 * Parallel to wordGroupsHistory: for each selection it records which grid (0 or 1) it came
	 * from, and the history list records the group that grid showed, so undoStep can put that
	 * group back on the right grid.
	 */
	private ArrayList<Integer> positionHistory = new ArrayList<>();

	// statistic
	private byte[] statistic;
	private CellAdapter statAdapter;
	/**
	 * Kept across lessons, because resetLesson does not clear them, and passed to showResult.
	 */
	private int counterGood = 0;
	private int counterBad = 0;
	/**
	 * One DiffRecord per word of the user's and the correct answer, built by checkAnswer and drawn
	 * by showDiffResult.
	 */
	private ArrayList<DiffRecord> userAnswerErrorReport, correctAnswerErrorReport;

	/**
	 * Last character of the native sentence; it ends both the built answer and the verification
	 * sentence.
	 */
	private char endSymbol;

	private String[] okStrings;

	// controls
	private View mainLayout;
	private TextView nativeTextContext, nativeText;
	private EditText foreignText;
	private ImageView foreignTextImage;
	private Drawable micIcon, backspaceIcon, speakerIcon;
	private Drawable goodBackground, badBackground;
	private TextView rightText, okText, hintText;
	private GridView wordsGrid1, wordsGrid2, statGrid;


	/*
		BEGIN events
		 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// State is restored before super.onCreate and before initLesson, so the lesson code sees
		// the saved fields.
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		}
		super.onCreate(savedInstanceState);

		Resources res = getResources();
		// Theme colours and strings are loaded before the views are bound, because refreshUi and
		// the listeners use them.
		themeContentColor = ThemeUtils.getColor(this, R.attr.theme_color_content);
		goodBackground = new ColorDrawable(ThemeUtils.getColor(this, R.attr.theme_color_background_good));
		badBackground = new ColorDrawable(ThemeUtils.getColor(this, R.attr.theme_color_background_bad));
		closeQuestion = getString(R.string.close_program_question);
		okStrings = res.getStringArray(R.array.okStrings);

		setContentView(R.layout.main);

		mainLayout = findViewById(R.id.mainLayout);
		// Layout taps act only on a complete answer: at substep 0 they check it, and after a
		// result they start a new lesson. The value -1 leaves no result state behind, so the next
		// complete answer is given a fresh substep.
		mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (currentSubstep) {
					case 0:
						checkAnswer();
						break;
					case 1:
					case 2:
						currentSubstep = -1;
						resetLesson();
						break;
				}
				refreshUi();
			}
		});
		// Taps on the layout are ignored until refreshUi enables them for a complete answer.
		mainLayout.setClickable(false);

		nativeTextContext = findViewById(R.id.nativeTextContext);
		nativeTextContext.setTextColor(themeContentColor);
		nativeText = findViewById(R.id.nativeText);
		nativeText.setTextColor(themeContentColor);
		foreignText = findViewById(R.id.foreignText);
		foreignText.setTextColor(themeContentColor);
		foreignTextImage = findViewById(R.id.foreignTextImage);
		// The field takes no typing; it only shows the answer and acts as a button through
		// answerClickListener.
		foreignText.setKeyListener(null);
		foreignText.setCursorVisible(false);
		foreignText.setOnClickListener(answerClickListener);
		foreignTextImage.setOnClickListener(answerClickListener);
		micIcon = DrawableUtils.tint(this, R.drawable.mic, Color.WHITE);
		backspaceIcon = DrawableUtils.tint(this, R.drawable.backspace, Color.WHITE);
		speakerIcon = DrawableUtils.tint(this, R.drawable.speaker, Color.WHITE);

		rightText = findViewById(R.id.rightText);

		okText = findViewById(R.id.okText);
		hintText = findViewById(R.id.hintText);

		wordsGrid1 = findViewById(R.id.wordsGrid1);
		wordsGrid1.setOnItemClickListener(this);
		wordsGrid2 = findViewById(R.id.wordsGrid2);
		wordsGrid2.setOnItemClickListener(this);
		LinearLayout ll = findViewById(R.id.linearLayoutForWordGrids);
		// In portrait the two word grids stack vertically, and in landscape they sit side by side.
		ll.setOrientation(res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? LinearLayout.VERTICAL
				: LinearLayout.HORIZONTAL);

		setupStatGrid(res);
		// Runs after the views exist and after restoreState, so the subclass sees both.
		initLesson();

		// A fresh start always begins a lesson. On restore, a lesson is restarted only when a
		// correct answer was waiting on autoContinue, because onSaveInstanceState removed the
		// pending nextWordRunnable and it would otherwise never fire.
		if (savedInstanceState == null
				|| answerState == 1 && autoContinue && currentSubstep == 1) {
			resetLesson();
		}
	}

	@Override
	protected void onDestroy() {
		SpeechPlayer.instance().release();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 30464 && resultCode == RESULT_OK) {
			// The best recognizer candidate, after matchSpokenPhrase, is stored as one entry in
			// foreignWords, and answerState 1 with substep 0 shows it as an answer waiting to be
			// checked.
			ArrayList<String> results = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (results.size() > 0) {
				String res = matchSpokenPhrase(results);
				foreignWords.add(res);
				// Recording the step lets back or the backspace icon remove the whole spoken
				// answer in one undo, which returns currentStep to its old value.
				steps.add(currentStep);
				answerState = 1;
				currentSubstep = 0;

				// immediate checking is switched off while the UI is refreshed
				boolean prevFlag = checkAnswerImmediately;
				checkAnswerImmediately = false;
				refreshUi();
				checkAnswerImmediately = prevFlag;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// With nothing chosen yet, back asks whether to exit. After a result it starts a new
		// lesson, and otherwise it removes the last word.
		if (steps.size() == 0) {
			confirmExit();
		} else {
			if (answerState == 1 && currentSubstep != 0) {
				resetLesson();
			} else {
				undoStep(true);
			}
			refreshUi();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// The tapped word is appended and the tapped grid moves forward. If that completes the
		// sentence, it is either checked at once, and the return follows because checkAnswer
		// refreshes by itself, or it waits at substep 0 for a tap on the layout.
		String word = (String) parent.getItemAtPosition(position);
		switch (testMethod) {

			case ByWordWithGroups:
				foreignWords.add(word);
				if (speakOnClick)
					SpeechPlayer.instance().speak(word, null);
				selectGroup(parent.equals(wordsGrid1) ? 0 : 1);
				break;
		}
		if (answerState == 1) {
			if (checkAnswerImmediately) {
				checkAnswer();
				return;
			} else {
				currentSubstep = 0;
			}
		}
		refreshUi();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		refreshUi();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshUi();

		// The speech player is registered only when a setting will use it.
		if (speakOnClick || speechEnabled)
			SpeechPlayer.instance().register(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			// A pending auto-continue is dropped here; onCreate restarts the lesson instead when
			// it restores a correct answer that was waiting.
			foreignText.removeCallbacks(nextWordRunnable);
			super.onSaveInstanceState(outState);
			outState.putStringArrayList("foreignWords", foreignWords);
			outState.putIntegerArrayList("steps", steps);
			outState.putString("nativeVerificationText", nativeVerificationText);
			outState.putString("foreignVerificationText",
					foreignVerificationText);
			outState.putInt("currentStep", currentStep);
			outState.putInt("currentSubstep", currentSubstep);
			outState.putInt("answerState", answerState);
			outState.putInt("counterGood", counterGood);
			outState.putInt("counterBad", counterBad);
			// Stored as an ordinal and read back through values(), so the order of the enum
			// constants is part of the saved format.
			outState.putInt("testMethod", testMethod.ordinal());
			outState.putParcelableArrayList("userAnswerErrorReport",
					userAnswerErrorReport);
			outState.putParcelableArrayList("correctAnswerErrorReport",
					correctAnswerErrorReport);

			outState.putParcelableArrayList("wordGroups", wordGroups);
			outState.putParcelableArrayList("wordGroupsHistory",
					wordGroupsHistory);
			outState.putParcelable("wordGroup1", wordGroup1);
			outState.putParcelable("wordGroup2", wordGroup2);
			outState.putIntegerArrayList("positionHistory", positionHistory);
			outState.putByteArray("statistic", statistic);
			outState.putChar("endSymbol", endSymbol);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
		END events
		 */

	protected abstract void initLesson();

	/**
	 * nativeVerificationText and endSymbol come from the native text, and an empty native text
	 * makes charAt throw to the caller. foreignVerificationText is built from the SimpleWord
	 * tokens only. With validWords, every token gets a group of up to four options, and a token
	 * with no entry throws.
	 */
	protected void parseLesson(Exercise exercise, Hashtable<String, String[]> validWords) throws Exception {
		nativeVerificationText = exercise.getText(getNativeLanguage());
		endSymbol = nativeVerificationText.charAt(nativeVerificationText.length() - 1);

		ArrayList<LessonLexer.Token> tokens = new LessonLexer().tokenize(exercise.getText(Lang.Eng));

		Sentence sentence = new Sentence();
		for (LessonLexer.Token token : tokens) {
			if (token.type.equals(LessonLexer.TokenType.SimpleWord)) {
				sentence.add(token.text);
			}
		}
		foreignVerificationText = sentence.build(endSymbol);

		if (validWords != null) {
			testMethod = TestMethod.ByWordWithGroups;
			wordGroups = new ArrayList<>();
			int keyWordCount = 0;
			// Every token gets an option group, keyword tokens included. The verification sentence
			// above uses only SimpleWord tokens. keyWordNumber numbers the keywords from 1, and
			// precedingKeyWordNumber on the token after a keyword links it back to that keyword for
			// the collision checks in selectGroup.
			for (int i = 0; i < tokens.size(); i++) {
				LessonLexer.Token token = tokens.get(i);
				String wordOfSentence = token.text;
				GameState state = new GameState();
				// Keys are looked up in lower case with the English locale, so the keys of
				// validWords must be lower case.
				String[] optionsForKey = validWords.get(wordOfSentence.toLowerCase(Locale.ENGLISH));
				state.words = optionsForKey;
				if (optionsForKey == null) {
					throw new Exception("The key '" + wordOfSentence + "' is not found");
				}
				// Arrays.asList is backed by the array, so this shuffles the option array stored
				// in validWords itself before pickOptions slices it.
				Collections.shuffle(Arrays.asList(optionsForKey));
				state.words = pickOptions(state.words, wordOfSentence, 4);
				if (token.type.equals(LessonLexer.TokenType.KeyWord)) {
					keyWordCount++;
					state.keyWordNumber = keyWordCount;
				}
				if (i > 0 && tokens.get(i - 1).type.equals(LessonLexer.TokenType.KeyWord)) {
					state.precedingKeyWordNumber = keyWordCount;
				}
				wordGroups.add(state);
			}
			// Choosing from the last group completes the answer through selectGroup.
			wordGroups.get(wordGroups.size() - 1).finished = true;
		}
	}

	protected void setContextText(Exercise exercise) {
		contextText = exercise == null ? null : exercise.getText(getNativeLanguage());
	}

	/**
	 * Takes a run of consecutive options and makes sure the correct word is among them. With 10
	 * options and a count of 4, the offset falls in 0 to 5 and four neighbours are copied; if none
	 * equals correctWord, ignoring case, a random slot is overwritten with it. With 3 options, all
	 * three are taken from offset 0. An empty array makes nextInt(0) throw.
	 */
	protected String[] pickOptions(String[] optionsForKey, String correctWord,
								   int optionsCount) {
		int optionsOffset = optionsForKey.length <= optionsCount ? 0
				: random.nextInt(optionsForKey.length - optionsCount);
		int expectedOptionsCount = optionsForKey.length < optionsCount ? optionsForKey.length
				: optionsCount;
		String[] res = new String[expectedOptionsCount];
		boolean containsSuitableOption = false;
		for (int i = 0; i < res.length; i++) {
			int optIndex = optionsOffset + i;
			res[i] = optionsForKey[optIndex];
			if (res[i].equalsIgnoreCase(correctWord)) {
				containsSuitableOption = true;
			}
		}
		if (!containsSuitableOption) {
			int insertPos = random.nextInt(expectedOptionsCount);
			res[insertPos] = correctWord;
		}
		return res;
	}

	protected abstract void prepareLesson();

	protected abstract void showResult(int counterGood, int counterBad);

	/**
	 * The array is kept by reference and shown by updateStat on every refresh; null hides the
	 * statistic grid.
	 */
	protected void setStatistic(byte[] stat) {
		statistic = stat;
	}

	protected void confirmExit() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.exit))
				.setMessage(closeQuestion)
				.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Calls the platform back behaviour directly, skipping this class's
						// override, which would otherwise open the dialog again.
						PolyglotBaseActivity.super.onBackPressed();
					}
				}).setNegativeButton(getString(R.string.no), null);
		dialog.show();
	}

	/**
	 * Returns false here, so a tap on the mic icon does nothing unless a subclass overrides this.
	 */
	protected boolean hasSpeechSupport() {
		return false;
	}

	protected String buildForeignText() {
		Sentence sentence = new Sentence();
		sentence.addAll(foreignWords);
		// The end symbol is added only once the answer is complete; while the sentence is being
		// built, the plain joined words are shown.
		return answerState == 1 ? sentence.build(endSymbol) : sentence
				.toString();
	}

	protected Lang getNativeLanguage() {
		return Lang.Rus;
	}

	protected static <T> T pickRandom(ArrayList<T> items) {
		// An empty list makes nextInt(0) throw.
		return items.get(random.nextInt(items.size()));
	}

	protected void markWrong() {
		currentSubstep = 2;
		counterBad++;
	}

	protected void markCorrect() {
		currentSubstep = 1;
		counterGood++;
	}

	/**
	 * Keys must match those written in onSaveInstanceState. An exception stops the restore part
	 * way, leaving the later fields as they were.
	 */
	private void restoreState(Bundle savedInstanceState) {
		try {
			foreignWords = savedInstanceState.getStringArrayList("foreignWords");
			steps = savedInstanceState.getIntegerArrayList("steps");
			nativeVerificationText = savedInstanceState.getString("nativeVerificationText");
			foreignVerificationText = savedInstanceState.getString("foreignVerificationText");
			currentStep = savedInstanceState.getInt("currentStep");
			currentSubstep = savedInstanceState.getInt("currentSubstep");
			answerState = savedInstanceState.getInt("answerState");
			counterGood = savedInstanceState.getInt("counterGood");
			counterBad = savedInstanceState.getInt("counterBad");
			testMethod = TestMethod.values()[savedInstanceState.getInt("testMethod")];
			userAnswerErrorReport = savedInstanceState.getParcelableArrayList("userAnswerErrorReport");
			correctAnswerErrorReport = savedInstanceState.getParcelableArrayList("correctAnswerErrorReport");

			wordGroups = savedInstanceState.getParcelableArrayList("wordGroups");
			wordGroupsHistory = savedInstanceState.getParcelableArrayList("wordGroupsHistory");
			wordGroup1 = savedInstanceState.getParcelable("wordGroup1");
			wordGroup2 = savedInstanceState.getParcelable("wordGroup2");
			positionHistory = savedInstanceState.getIntegerArrayList("positionHistory");
			statistic = savedInstanceState.getByteArray("statistic");
			endSymbol = savedInstanceState.getChar("endSymbol");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void checkAnswer() {
		boolean ok = false;
		try {
			// Both texts go through the same simpleWords split, so only the word sequences are
			// compared, and the answer is right exactly when the diff is empty.
			ArrayList<String> userAnswerWords = new LessonLexer().simpleWords(buildForeignText());
			ArrayList<String> correctAnswerWords = new LessonLexer().simpleWords(foreignVerificationText);
			List<Delta> diff = MyersDiff.diff(userAnswerWords, correctAnswerWords);
			ok = diff.isEmpty();
			if (!ok) {
				// Capitalisation is applied only for display, after the diff has already decided
				// correctness. An empty answer has no first word to capitalise.
				if (!userAnswerWords.isEmpty())
					userAnswerWords.set(0, capitalizeFirst(userAnswerWords.get(0)));
				correctAnswerWords.set(0, capitalizeFirst(correctAnswerWords.get(0)));

				userAnswerErrorReport = new ArrayList<>();
				for (String word : userAnswerWords) {
					userAnswerErrorReport.add(new DiffRecord(word));
				}
				correctAnswerErrorReport = new ArrayList<>();
				for (String word : correctAnswerWords) {
					correctAnswerErrorReport.add(new DiffRecord(word));
				}

				// The user's words are the first diff input, so startA and countA index
				// userAnswerErrorReport and startB and countB index correctAnswerErrorReport. For
				// example, a CHANGE with startA 1, countA 1, startB 1, countB 1 marks the second
				// word on both sides.
				for (Delta change : diff) {
					Delta.TYPE type = change.type;
					if (Delta.TYPE.DELETE.equals(type)) {
						for (int i = 0; i < change.countA; i++) {
							userAnswerErrorReport.get(change.startA + i).type = type;
						}
					} else if (Delta.TYPE.CHANGE.equals(type)) {
						for (int i = 0; i < change.countA; i++) {
							userAnswerErrorReport.get(change.startA + i).type = type;
						}
						for (int i = 0; i < change.countB; i++) {
							correctAnswerErrorReport.get(change.startB + i).type = type;
						}
					} else if (Delta.TYPE.INSERT.equals(type)) {
						for (int i = 0; i < change.countB; i++) {
							correctAnswerErrorReport.get(change.startB + i).type = type;
						}
					}
				}
			}
		} catch (Exception e) {
			nativeVerificationText = "Ошибка при разборе ответа: " + e.getMessage();
			// The diff view then shows no stale or missing report
			userAnswerErrorReport = new ArrayList<>();
			correctAnswerErrorReport = new ArrayList<>();
		}

		// With autoContinue, the next lesson starts when speech reports that it has ended, and if
		// speak returns false it starts after 1500 ms. Without autoContinue, the user taps the
		// layout to go on.
		if (ok) {
			markCorrect();
			refreshUi();
			if (autoContinue) {
				boolean hasSpeech = speechEnabled && SpeechPlayer.instance().speak(
						foreignVerificationText, nextWordRunnable);
				if (!hasSpeech)
					foreignText.postDelayed(nextWordRunnable, 1500);
			} else {
				if (speechEnabled)
					SpeechPlayer.instance().speak(foreignVerificationText, null);
				refreshUi();
			}
		} else {
			markWrong();
			refreshUi();
			if (speechEnabled)
				SpeechPlayer.instance().speak(foreignVerificationText, null);
		}
	}

	/**
	 * Clears the history of the current lesson but keeps the counters and statistic, so results
	 * add up across lessons.
	 */
	private void resetLesson() {
		positionHistory.clear();
		steps.clear();
		wordGroupsHistory.clear();
		foreignWords.clear();
		foreignText.setText(null);

		currentStep = 1;
		answerState = 0;
		// The switch assigns testMethod before testing it, so every new lesson uses
		// ByWordWithGroups and reseeds random from the clock.
		switch (testMethod = TestMethod.ByWordWithGroups) {

			case ByWordWithGroups:
				random = new Random(System.currentTimeMillis());
				break;
		}

		prepareLesson();

		switch (testMethod) {

			case ByWordWithGroups:
				// The first two groups start on the grids with currentStep 1, so the next unshown
				// group is index 2.
				wordGroup1 = wordGroups.get(0);
				wordGroup2 = wordGroups.get(1);
				break;
		}
	}

	private void startSpeechInput() {
		if (hasSpeechSupport()) {
			// The recognizer result comes back through onActivityResult.
			RecognizerLauncher.launch(this, 10);
		}
	}

	private void undoStep(boolean removeForeignWord) {
		if (steps.size() == 0)
			return;
		// A checked answer is never undone word by word; back starts a new lesson instead.
		if (answerState == 1 && currentSubstep != 0) {
			return;
		}
		currentStep = steps.remove(steps.size() - 1);
		if (removeForeignWord) {
			foreignWords.remove(foreignWords.size() - 1);
		}
		switch (testMethod) {
			case ByWordWithGroups:

				// A spoken answer leaves positionHistory empty, so undoing it only pops the word
				// and the step.
				if (!positionHistory.isEmpty()) {
					int historyGroupIndex = positionHistory
							.remove(positionHistory.size() - 1);
					GameState historyState = wordGroupsHistory.remove(wordGroupsHistory.size() - 1);
					if (historyGroupIndex == 0) {
						wordGroup1 = historyState;
					} else {
						wordGroup2 = historyState;
					}
					// If the restored group is a keyword and the group chosen just before it was
					// the word following that keyword, selectGroup moved both grids together
					// through its collision rule. The recursive undo reverts the partner too,
					// passing false because that automatic move added no word.
					if (!positionHistory.isEmpty() && historyState.keyWordNumber != 0) {
						if (wordGroupsHistory.get(wordGroupsHistory.size() - 1).precedingKeyWordNumber == historyState.keyWordNumber) {
							undoStep(false);
						}
					}
				}
				break;
		}
		answerState = 0;
	}

	/**
	 * The chosen group goes to history, and its grid takes the next unshown group or null. If the
	 * chosen group follows a keyword whose group the other grid still shows, the other grid also
	 * advances, without adding a word. With tokens A, K (keyword 1), B: tapping A gives grid 1 B
	 * and step 2; tapping B then collides with K, step 3 leaves grid 1 null, and the recursive
	 * call reaches step 4, past the 3 groups, which completes the answer.
	 */
	private void selectGroup(int groupIndex) {
		positionHistory.add(groupIndex);
		if (groupIndex == 0) {
			if (wordGroup1.finished) {
				answerState = 1;
			}
			boolean collision = wordGroup1 != null
					&& wordGroup2 != null
					&& wordGroup1.precedingKeyWordNumber != 0
					&& wordGroup1.precedingKeyWordNumber == wordGroup2.keyWordNumber;
			advanceStep();
			wordGroupsHistory.add(wordGroup1);
			wordGroup1 = currentStep >= wordGroups.size() ? null
					: wordGroups.get(currentStep);
			if (collision) {
				if (wordGroup2 != null) {
					selectGroup(1);
				}
			}
		} else {
			if (wordGroup2.finished) {
				answerState = 1;
			}
			boolean collision = wordGroup1 != null
					&& wordGroup2 != null
					&& wordGroup2.precedingKeyWordNumber != 0
					&& wordGroup2.precedingKeyWordNumber == wordGroup1.keyWordNumber;
			advanceStep();
			wordGroupsHistory.add(wordGroup2);
			wordGroup2 = currentStep >= wordGroups.size() ? null
					: wordGroups.get(currentStep);
			if (collision) {
				if (wordGroup1 != null) {
					selectGroup(0);
				}
			}
		}
	}

	private void appendEndSymbol(SpannableStringBuilder ssb) {
		// Each word was followed by a space, and this replaces the trailing space with the end
		// symbol. An empty builder gets the end symbol alone.
		ssb.replace(Math.max(ssb.length() - 1, 0), ssb.length(),
				Character.toString(endSymbol));
	}

	/**
	 * An exact whole-phrase match wins. Otherwise a phrase is built position by position: each
	 * verification word takes the word at that index from the first candidate whose word there
	 * loosely matches, or else the first candidate's word at that index, if it has one.
	 */
	private String matchSpokenPhrase(ArrayList<String> candidates) {
		try {
			// find the exact phrase
			for (int i = 0; i < candidates.size(); i++) {
				if (WordMatcher.matchesExact(candidates.get(i),
						foreignVerificationText)) {
					return candidates.get(i);
				}
			}

			// find similar phrase word by word
			ArrayList<String> verificationWords = new LessonLexer()
					.simpleWords(foreignVerificationText);
			Sentence sentence = new Sentence();
			Vector<ArrayList<String>> candidatePhrasesWords = new Vector<>();
			// Entries start as null, so each candidate is split into words only once, on first
			// use.
			candidatePhrasesWords.setSize(candidates.size());
			for (int verificationWordIndex = 0; verificationWordIndex < verificationWords
					.size(); verificationWordIndex++) {
				boolean wordWasChosen = false;

				for (int candidateIndex = 0; candidateIndex < candidates
						.size(); candidateIndex++) {
					try {
						ArrayList<String> candidatePhraseWords = candidatePhrasesWords
								.get(candidateIndex);
						if (candidatePhraseWords == null) {
							candidatePhraseWords = new LessonLexer()
									.simpleWords(candidates.get(candidateIndex));
							candidatePhrasesWords.set(candidateIndex,
									candidatePhraseWords);
						}
						if (candidatePhraseWords.size() <= verificationWordIndex) {
							continue;
						}

						if (WordMatcher.matchesLoose(
								candidatePhraseWords
										.get(verificationWordIndex),
								verificationWords.get(verificationWordIndex))) {
							try {
								sentence.add(candidatePhraseWords
										.get(verificationWordIndex));
								wordWasChosen = true;
								break;
							} catch (Exception e) {
								wordWasChosen = true;
							}
						}
					} catch (Exception e) {
						continue;
					}
				}
				if (!wordWasChosen) {
					if (candidatePhrasesWords.get(0).size() > verificationWordIndex)
						sentence.add(candidatePhrasesWords.get(0).get(
								verificationWordIndex));
				}
			}
			// buildForeignText adds the end symbol to the answer
			return sentence.toString();
		} catch (Exception e) {
			// Any failure falls back to the top candidate unchanged.
			return candidates.get(0);
		}
	}

	private int columnCount() {
		// Statistic cells per row: 20 in portrait and 50 in landscape.
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 20
				: 50;
	}

	private void advanceStep() {
		steps.add(currentStep);
		// Completion is reached when the count passes the number of groups; with 3 groups, the
		// third advance takes currentStep from 3 to 4.
		if (++currentStep > wordGroups.size()) {
			answerState = 1;
		}
	}

	private String capitalizeFirst(String text) {
		StringBuilder sb = new StringBuilder(text);
		if (sb.length() > 0) {
			sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
		}
		return sb.toString();
	}

	private void setupStatGrid(Resources res) {
		statGrid = findViewById(R.id.statGrid);
		// Sizes are clamped to at least 2 px high and 1 px apart. statistic may still be null
		// here, and updateStat hides the grid in that case.
		int itemHeight = res.getDimensionPixelSize(R.dimen.stat_grid_item_height);
		if (itemHeight < 2) {
			itemHeight = 2;
		}
		int interItemSpacing = res.getDimensionPixelSize(R.dimen.stat_grid_item_spacing);
		if (interItemSpacing < 1) {
			interItemSpacing = 1;
		}
		statAdapter = new CellAdapter(this, itemHeight);
		statAdapter.setCells(statistic);
		statGrid.setAdapter(statAdapter);
		statGrid.setVerticalSpacing(interItemSpacing);
		statGrid.setHorizontalSpacing(interItemSpacing);
		statGrid.setNumColumns(columnCount());
	}

	private void showDiffResult() {
		// Words the user should not have chosen are red and struck through, and replaced words are
		// red. Below, replaced correct words are green, and missing words are green and
		// underlined. Each word is followed by a space, which appendEndSymbol then turns into the
		// end symbol.
		SpannableStringBuilder userAnswerText = new SpannableStringBuilder();
		for (int i = 0; i < userAnswerErrorReport.size(); i++) {
			DiffRecord record = userAnswerErrorReport.get(i);
			int start = userAnswerText.length();
			userAnswerText.append(record.text);
			if (Delta.TYPE.DELETE.equals(record.type)) {
				userAnswerText.setSpan(new ForegroundColorSpan(0xffCC0000),
						start, userAnswerText.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				userAnswerText.setSpan(new StrikethroughSpan(), start,
						userAnswerText.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (Delta.TYPE.CHANGE.equals(record.type)) {
				userAnswerText.setSpan(new ForegroundColorSpan(0xffCC0000),
						start, userAnswerText.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			userAnswerText.append(' ');
		}
		appendEndSymbol(userAnswerText);

		SpannableStringBuilder correctAnswerText = new SpannableStringBuilder();
		for (int i = 0; i < correctAnswerErrorReport.size(); i++) {
			DiffRecord record = correctAnswerErrorReport.get(i);
			int start = correctAnswerText.length();
			correctAnswerText.append(record.text);
			if (Delta.TYPE.CHANGE.equals(record.type)) {
				correctAnswerText.setSpan(new ForegroundColorSpan(0xff009900),
						start, correctAnswerText.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (Delta.TYPE.INSERT.equals(record.type)) {
				correctAnswerText.setSpan(new ForegroundColorSpan(0xff009900),
						start, correctAnswerText.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				correctAnswerText.setSpan(new UnderlineSpan(), start,
						correctAnswerText.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			correctAnswerText.append(' ');
		}
		appendEndSymbol(correctAnswerText);
		// This replaces the plain text that refreshUi set just before.
		foreignText.setText(userAnswerText);
		rightText.setText(correctAnswerText);
	}

	private void maybeShowResult() {
		// showResult runs on every refresh while the sentence is being built and after a wrong
		// answer, but not while an answer waits to be checked or after a correct one.
		if (answerState == 1) {
			if (currentSubstep == 2)
				showResult(counterGood, counterBad);
		} else {
			showResult(counterGood, counterBad);
		}
	}

	private void refreshUi() {
		updateStat();

		// Every optional view is hidden first, and the branches below show only those that the
		// current state needs.
		okText.setVisibility(View.GONE);
		rightText.setVisibility(View.GONE);
		hintText.setVisibility(View.GONE);

		nativeTextContext.setText(contextText);
		nativeText.setText(nativeVerificationText);
		foreignText.setText(buildForeignText());
		// Masking the alpha byte dims the context line relative to the main text; a wrong answer
		// dims both further with the 0x5F mask.
		nativeTextContext.setTextColor(themeContentColor & 0xaFFFFFFF);
		nativeText.setTextColor(themeContentColor);

		if (answerState == 1) {
			wordsGrid1.setVisibility(View.INVISIBLE);
			wordsGrid2.setVisibility(View.INVISIBLE);
			switch (currentSubstep) {
				case 0:
					mainLayout.setClickable(true);
					foreignText.setBackgroundDrawable(goodBackground);
					hintText.setVisibility(View.VISIBLE);
					hintText.setText(getString(R.string.screen_hint_cancel));
					break;
				case 1:
					foreignText.setTextColor(0xff009900);
					foreignText.setBackgroundDrawable(goodBackground);
					okText.setText(okStrings[random.nextInt(okStrings.length)]);
					okText.setVisibility(View.VISIBLE);
					if (autoContinue) {
						mainLayout.setClickable(false);
					} else {
						mainLayout.setClickable(true);
						hintText.setVisibility(View.VISIBLE);
						hintText.setText(getString(R.string.screen_hint_next));
					}
					break;
				case 2:
					nativeTextContext.setTextColor(themeContentColor & 0x5FFFFFFF);
					nativeText.setTextColor(themeContentColor & 0x5FFFFFFF);
					rightText.setVisibility(View.VISIBLE);
					foreignText.setBackgroundDrawable(badBackground);
					showDiffResult();
					mainLayout.setClickable(true);
					hintText.setVisibility(View.VISIBLE);
					hintText.setText(getString(R.string.screen_hint_next));
					break;
			}
		} else {
			foreignText.setTextColor(themeContentColor);
			foreignText.setBackgroundDrawable(goodBackground);
			mainLayout.setClickable(false);
		}

		switch (testMethod) {
			case ByWordWithGroups:
				refreshWordGrids();
				break;
		}
		updateForeignImage();
		maybeShowResult();
	}

	private void updateForeignImage() {
		Drawable image = null;
		// The icon shows what a tap on the answer does in answerClickListener: mic at step 1 to
		// start speech, backspace to undo, and speaker after a result when speech is on.
		if (answerState == 1) {
			if (currentSubstep != 0) {
				if (speechEnabled) {
					image = speakerIcon;
				}
			} else {
				image = backspaceIcon;
			}
		} else {
			if (currentStep == 1) {
				image = micIcon;
			} else {
				image = backspaceIcon;
			}
		}
		int textPadding = (int) getResources().getDimension(R.dimen.edit_padding);
		// The right padding widens only when an icon is shown, so the text does not run under it.
		int textPaddingRight = image == null ? textPadding : (int) getResources()
				.getDimension(R.dimen.edit_padding_for_image);
		foreignTextImage.setImageDrawable(image);
		foreignText.setPadding(textPadding, textPadding, textPaddingRight,
				textPadding);
	}

	private void updateStat() {
		if (statistic != null) {
			statGrid.setVisibility(View.VISIBLE);
			statAdapter.setCells(statistic);
			// The adapter's cells may have changed in place, so the grid views are redrawn.
			statGrid.invalidateViews();
			statGrid.invalidate();
		} else {
			statGrid.setVisibility(View.GONE);
		}
	}

	private void bindWordGrid(GridView grid, GameState state) {
		fillWordGrid(grid, state, 2);
	}

	private void fillWordGrid(GridView grid, GameState state, int columnCount) {
		// INVISIBLE rather than GONE keeps the grid's space, so the layout does not shift when one
		// side runs out of groups.
		if (state == null) {
			grid.setVisibility(View.INVISIBLE);
			return;
		}

		grid.setAdapter(new ArrayAdapter<>(this, R.layout.word_grid_item,
				R.id.gridItemText, state.words));
		grid.setTag(state);
		grid.setVisibility(View.VISIBLE);
		grid.setNumColumns(columnCount);
	}

	private void refreshWordGrids() {
		// Once the answer is complete the grids keep their old contents; refreshUi has already
		// hidden them.
		if (answerState == 1)
			return;
		bindWordGrid(wordsGrid1, wordGroup1);
		bindWordGrid(wordsGrid2, wordGroup2);
	}

	/*
	 * START OF ANONYMOUS CLASS DECLARATIONS
	 */

	private View.OnClickListener answerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// After a result, a tap replays the correct sentence. At step 1 it starts speech
			// input. Otherwise it undoes the last word, including a spoken answer or the last word
			// of a complete answer that has not been checked yet.
			if (answerState == 1) {
				if (currentSubstep != 0) {
					if (speechEnabled)
						SpeechPlayer.instance().speak(foreignVerificationText, null);
					return;
				}
			} else {
				if (currentStep == 1) {
					startSpeechInput();
					return;
				}
			}
			undoStep(true);
			refreshUi();
		}
	};

	private Runnable nextWordRunnable = new Runnable() {

		@Override
		public void run() {
			// Does nothing if back or a layout tap has already started a new lesson before the
			// delay ran out.
			if (answerState == 1) {
				resetLesson();
				refreshUi();
			}
		}
	};

}
