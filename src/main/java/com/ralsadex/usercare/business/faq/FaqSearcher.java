/*
 * Filters a list of FAQ entries in place, keeping those whose topic or plain-text brief contains a
 * search key and wrapping the first hit in a colored font tag. executeSearch stores the caller's
 * flag in the static currentFlag and then runs a SearchTask. The task calls highlightMatches and
 * passes the trimmed list to onSuccess2 only if its flag is still current, so a search replaced by
 * a newer one delivers nothing. Start, failure and finish events pass through onStart2, onFailure2
 * and onFinished2 to notify methods that do nothing here, and the save, load and fetch hooks are
 * empty.
 */
package com.ralsadex.usercare.business.faq;

import android.text.TextUtils;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.support.task.WorkTask;
import com.ralsadex.usercare.business.faq.bean.FaqBean;

import java.util.List;

public class FaqSearcher extends FaqTaskListener<List<FaqBean>, String, String> {
	/**
	 * Shared by every instance; it holds the flag of the latest search, and only that search's
	 * results get delivered.
	 */
	private static String currentFlag = "";
	private final String highlightOpenTag = "<font color='#039be5'>";
	private final String highlightCloseTag = "</font>";

	@Override
	void processData(List<FaqBean> obj, String key, String flag) throws Exception{
		executeSearch(obj, key, flag);
	}

	@Override
	void startSaving(String key) {
	}

	@Override
	void startLoading(String key) {
	}

	@Override
	void startFetching(String key) {
	}

	/**
	 * Takes an untyped flag and casts it, so any non-String argument throws ClassCastException.
	 */
	protected void cancelSearch(Object flag) {
		cancelSearch((String)flag);
	};

	@Override
	protected void onStart2(String anObject){
		notifyStart(anObject);
	}
	@Override
	protected void onFailure2(String flag){
		notifyFailure(flag);
	}
	@Override
	protected void onFinished2(String flag){
		notifyFinish(flag);
	}
	
	void notifyStart(String flag){
	    // do nothing
	};
	void notifyFailure(String flag){
	    // do nothing
	};
	
	public static void clearCurrentFlag(){
		currentFlag = "";
	}
	
	void executeSearch(List<FaqBean> objs, String key, String flag) throws Exception{
		// Only a flag equal to the current one is rejected. A null flag throws. A flag cannot be
		// reused until clearCurrentFlag runs.
		if (flag.equals(currentFlag)){
			throw new Exception("search task flag ("+flag+") exsit");	
		}
		// Set before the task runs, so starting a new search with a different flag makes
		// onSearchResults drop the older task's results.
		currentFlag = flag;
		
		// The list is wrapped in an array because workInBackground receives its params as an array
		// and searchFaqs reads index 0.
		new SearchTask(flag, key).execute(new List[]{objs});
	}
	
	/**
	 * notify finish
	 */
	void notifyFinish(String flag)
	{
		
	}
	
	/**
	 * cancel search
	 */
	protected void cancelSearch(String flag){
		onCancelled2(flag);
	}
	
	private void highlightMatches(String key, List<FaqBean> mResults){
		NLog.e("zc", "begin search with key " + key + " at time " + System.currentTimeMillis());
		// Goes from the end toward the start so that removing entry i leaves the indexes still to
		// be visited unchanged.
		for (int i= mResults.size() - 1; i>=0; i--){
			if(!TextUtils.isEmpty(mResults.get(i).topic)){
				// Matching is case-sensitive and marks only the first occurrence; an empty key
				// matches at 0 in any non-empty topic, and a null key throws from indexOf.
				int index = mResults.get(i).topic.indexOf(key);
				if (index != -1){
					String replacedStr = highlightOpenTag + key + highlightCloseTag;
					String startStr = mResults.get(i).topic.substring(0, index);
					String endStr = mResults.get(i).topic.substring(index + key.length());
					NLog.e("zc","===startstr:"+startStr);
					NLog.e("zc","===replacedStr:"+replacedStr);
					NLog.e("zc","===endStr:"+endStr);
					String currentTopic = new StringBuilder(startStr).append(replacedStr).append(endStr).toString();
					mResults.get(i).topic = currentTopic;
					// A topic hit clears the brief snippet and skips the brief checks below.
					mResults.get(i).briefHightLight = "";
					continue;
				}
			}
			if(!TextUtils.isEmpty(mResults.get(i).briefNoHtmlTag)){
				int index = mResults.get(i).briefNoHtmlTag.indexOf(key);
				if(index != -1){
						/** high light key in brief*/
						String replacedStr = highlightOpenTag + key + highlightCloseTag;
						
						String startStr = mResults.get(i).briefNoHtmlTag.substring(0, index);
						String endStr = mResults.get(i).briefNoHtmlTag.substring(index + key.length());
						NLog.e("zc","===startstr:"+startStr);
						NLog.e("zc","===replacedStr:"+replacedStr);
						NLog.e("zc","===endStr:"+endStr);
						String currentBrief = new StringBuilder(startStr).append(replacedStr).append(endStr).toString();
						// The snippet window starts from the match index in briefNoHtmlTag and is
						// cut from the highlighted text, so the inserted tags count toward its
						// length.
						mResults.get(i).briefHightLight = buildBriefSnippet(index,currentBrief);
						
						if(!TextUtils.isEmpty(mResults.get(i).brief)){
							// brief can hold markup, so the search skips hits that sit inside a
							// tag and never puts the font tag inside another tag.
							int briefIndex = indexOfOutsideTags(mResults.get(i).brief, key);
							if(briefIndex != -1){
								String briefStartStr = mResults.get(i).brief.substring(0, briefIndex);
								String briefEndStr = mResults.get(i).brief.substring(briefIndex + key.length());
								String showBrief = new StringBuilder(briefStartStr).append(replacedStr).append(briefEndStr).toString();
								mResults.get(i).brief = showBrief;
							}
						}
						continue;
				}
			}
			// Reached only when neither topic nor briefNoHtmlTag contains the key, so the caller's
			// list keeps matching entries only.
			mResults.remove(i);
		}
	}
	
	
	private int indexOfOutsideTags(String text, String key) {
		int index = text.indexOf(key);
		while (index != -1) {
			// A hit lies outside tags when the nearest '<' before it is not after the nearest '>',
			// and -1 <= -1 when neither exists. With "<a title='faq'>faq" and key "faq", the hit
			// at 10 has '<' at 0 and no '>', so it is skipped. The search resumes after the '>' at
			// 14 and returns 15.
			if (text.lastIndexOf('<', index) <= text.lastIndexOf('>', index)) {
				return index;
			}
			int tagEnd = text.indexOf('>', index);
			// A tag that never closes leaves no later text outside tags, so the search stops.
			if (tagEnd == -1) {
				return -1;
			}
			index = text.indexOf(key, tagEnd + 1);
		}
		return -1;
	}
	
	/**
	 * Make a substring of brief that contains the initial occurrence of query.
	 *
	 * @param index the index of query text in brief.
	 * @param contentString the brief text with the query highlighted
	 * @return a substring of brief
	 */
	private String buildBriefSnippet(int index,String contentString) {
		final int startOffset = 25;
		final int endOffset = 75;

		// Starts up to 25 characters before the match and then moves forward to just after the
		// first space if that space comes before the match. For index 40 the window starts at 15;
		// a space at 20 moves the start to 21, while a space at 39 leaves it at 15.
		int tempHeadIndex = (index < startOffset) ? 0 : index - startOffset;
		int spaceIndex = contentString.indexOf(' ', tempHeadIndex);
		int headIndex = (-1 != spaceIndex && spaceIndex < index
				&& spaceIndex + 1 != index) ? spaceIndex + 1 : tempHeadIndex;

		int tailIndex = (index + endOffset > contentString.length()) ? contentString.length() : index + endOffset;

		StringBuilder text2 = new StringBuilder(contentString.substring(headIndex, tailIndex));
		// "..." is added only when text remains past the window, after trailing newlines are
		// trimmed.
		if (index + endOffset < contentString.length()) {
			while (text2.toString().endsWith("\n")) {
				text2.replace(text2.length() - 1, text2.length(), "");
			}
			text2.append("...");
		}

		return text2.toString();
	}
	
	private class SearchTask extends WorkTask {
		private String flag;
		private String key;

		@Override
		protected void onSuccess(Object obj) {
			// Passes the result to onSearchResults, which gates delivery on the current flag.
			onSearchResults((List<FaqBean>) obj);
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object workInBackground(Object[] params) throws TaskException {
			return searchFaqs((List<FaqBean>[]) params);
		}

		public SearchTask(String flag, String key) {
			this.flag = flag;
			this.key = key;
		}
		
		public List<FaqBean> searchFaqs(List<FaqBean>... params)
				throws TaskException {
			// Reports the start before highlighting; the same list that highlightMatches changed
			// in place is returned.
			onStart2(flag);
			long start = System.currentTimeMillis();
			highlightMatches(this.key, params[0]);
			long end = System.currentTimeMillis();
			NLog.e("zc", "end search cast time :" + (end - start));
			return params[0];
		}

		protected void onSearchResults(List<FaqBean> result) {
			super.onSuccess(result);
			if (TextUtils.equals(this.flag, currentFlag)) {
				onSuccess2(result, flag);
			}
		}

		@Override
		protected void onFailure(TaskException exception) {
			super.onFailure(exception);
			onFailure2(flag);
		}
	}
}
