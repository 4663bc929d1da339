/*
 * Computes simple statistics over a double array: maximum, minimum, sum, count, mean, sum of
 * squares, population variance and standard deviation. Each method except getCount returns -1 for
 * a null or empty array, and getCount returns -1 only for null. getVariance combines getCount,
 * getSquareSum and getAverage, and getStandardDiviation takes the square root of that result.
 */
package com.beldetra.music.musictag.util;

public class Maths {

    public static double getMax(double[] inputData){
        if(inputData == null || inputData.length==0){
            return -1;
        }
        int len = inputData.length;
        double max = inputData[0];
        for(int i=0; i<len; i++){
            if(max < inputData[i]){
                max = inputData[i];
            }
        }

        return max;
    }

    public static double getMin(double[] inputData){
        if(inputData == null || inputData.length==0){
            return -1;
        }
        int len = inputData.length;
        double min = inputData[0];
        for(int i=0; i<len; i++){
            if(min > inputData[i]){
                min = inputData[i];
            }
        }

        return min;
    }

    public static double getSum(double[] inputData){
        if(inputData == null || inputData.length==0){
            return -1;
        }
        int len = inputData.length;
        double sum = 0;
        for(int i=0; i<len; i++){
            sum += inputData[i];
        }

        return sum;
    }

    public static int getCount(double[] inputData){
        if(inputData == null ){
            return -1;
        }

        return inputData.length;
    }

    public static double getAverage(double[] inputData){
        if(inputData == null || inputData.length==0){
            return -1;
        }

        int len = inputData.length;
        return getSum(inputData)/len;
    }

    public static double getSquareSum(double[] inputData){
        if(inputData == null || inputData.length==0){
            return -1;
        }

        int len = inputData.length;
        double sqrsum = 0.0;
        for(int i=0; i<len; i++){
            sqrsum += inputData[i]*inputData[i];
        }
        return sqrsum;
    }

    public static double getVariance(double[] inputData){
        int count = getCount(inputData);
        double sqrsum = getSquareSum(inputData);
        double average = getAverage(inputData);
        // Computes the sum of squares minus count times the mean squared, divided by count. For
        // {1, 2, 3} this is (14 - 3*2*2)/3 = 2/3. An empty array gives (-1 - 0)/0, which is
        // negative infinity.
        return (sqrsum - count * average * average) / count; // 方差
    }

    public static double getStandardDiviation(double[] inputData){
        // abs keeps sqrt from returning NaN when rounding leaves the variance slightly below zero.
        return Math.sqrt(Math.abs(getVariance(inputData)));// 标准差
    }
}
