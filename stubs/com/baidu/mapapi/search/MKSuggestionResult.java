// Stands in for the Baidu map SDK's MKSuggestionResult (a suggestion search result); the app only names the type.
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
